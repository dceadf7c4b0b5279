/*
 * Runs a fixed 60-second rest countdown before the next workout exercise and then opens
 * MainActivity12 when time runs out. While it counts, the screen shows the upcoming exercise's
 * GIF, name and description. A CountDownTimer ticks every 100 ms and updates a seconds label and a
 * percent progress bar. The buttons, lifecycle callbacks and close dialog never stop it directly:
 * they set the shared flags isPaused and isCanceled, and the next tick cancels the timer. The
 * continue button rebuilds the timer from timeRemaining, and onStop/onStart reuse that button to
 * pause and resume when the activity leaves and returns to view. Subscription flags in a private
 * preference file decide whether ads load or show, and the default-preference switches "pito" and
 * "voz" control the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is announced only by the left (previous) button. ejercicioName is shown as
     * the title, announced when the pause ends and passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicio0Name;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Every tick reads isPaused and isCanceled, and either one being true makes the running timer
     * cancel itself. isCanceled is set true only on the paths that leave the screen, so onStop can
     * tell a skip or exit from a live countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran unpaused, and the continue button
     * starts its new timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in the file MyPrfDB opened in private mode (0), separate from the
     * default preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored subscription is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){ return getPreferenceObject().getBoolean(key, false); }

    /**
     * commit() writes synchronously and returns only after the file is written.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){ getPreferenceEditObject().putBoolean(key, value).commit(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Cuadro de informacion ejercicios
        //Ejercicio
        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        // The GIF is read from the app's assets under this file name, and the same name is passed
        // to the detail screen.
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        TextView texto = (TextView) findViewById(R.id.titulo);
        texto.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array. If the asset
        // cannot be opened or read, the exception is ignored and the view simply shows no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Tints the ejer12 icon in the exercise strip red, marking this step's position.
        ImageView button = (ImageView) findViewById(R.id.ejer12);
        button.setImageResource(R.drawable.ic_ejercicios);
        button.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_15);

        final String titu =ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout l= (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops within a tick. Because
        // onStop then sees isPaused, it schedules no resume, and the pause lasts until the user
        // presses continue.
        l.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthlyId flag is false. When that flag is true, the
        // banner is hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //Inicio Codigo Ads
            setUpBottomBanner();
        }


        TextView textPausa= findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both count
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed here: parsing the string gives duration = 60 seconds.
        String durationPreference = "60";
        duration = Integer.parseInt(durationPreference);

        // configuramos nuestros elementos
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int and only then widened to long: 60 * 1000 = 60000 ms.
        long millisInFuture = duration * 1000;

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_12.this);
            }
        });

        // Ticks every 100 ms. Apart from continue, no button stops the timer directly: each sets
        // isPaused or isCanceled, and the next tick sees the flag and cancels. So a stop takes
        // effect within one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns milliseconds left into a percent. With
                    // duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 599 ms gives 0. The seconds label truncates the same way, so 59950 ms shows
                    // 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the exercise name when each is enabled, then opens
            // MainActivity12 with no transition animation. finishAffinity closes this activity and
            // the ones below it in the task that share its affinity, so back from the exercise
            // does not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                };
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                };

                progressBar.setProgress(0);
				Intent intent = new Intent(Pause_12.this, MainActivity12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();
            }
        }.start();

//BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses. Dismissing the dialog without exiting leaves the
        // countdown paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

//BOTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pausing before the share chooser opens keeps the countdown from running out while the
        // chooser is on screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

//BOTON CONTINUAR APRETADO TRAS PAUSA
        ImageView continuar = findViewById(R.id.continuar);
        // onStart also clicks this button to resume after onStop, so a return to the screen is
        // announced by voice when voice is on. Both flags must be cleared before the new timer
        // starts, or its first tick would see a flag and cancel it.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioNombre = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(ejercicioNombre);
				}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                
            // A fresh timer is built after the earlier one is cancelled. It resumes from the saved
            // timeRemaining and uses the same percent formula.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress formula still divides by the full duration, so the bar
                    // continues from where it stopped: resuming at 30000 ms shows 50 again.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // These finish steps repeat those of the first timer, so both copies must change
            // together if the next screen changes.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }

                progressBar.setProgress(0);
				Intent intent = new Intent(Pause_12.this, MainActivity12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();
            }
        }.start();
            }
        });

//BOTON PAUSA APRETADO
        ImageView pausa = findViewById(R.id.pausa);
        // Sets only isPaused. The running timer cancels itself on its next tick, leaving
        // timeRemaining at the last shown value for continue to resume from.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioNombre = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(ejercicioNombre);
				}
            }
        });

//BOTON SALTAR IZQUIERDA (ANTERIOR)
        ImageView botonIzquierdo = findViewById(R.id.left);
        // Setting both flags stops the timer on its next tick and keeps onStop from scheduling a
        // resume. It then opens the previous exercise screen, MainActivity11, and finishes this
        // activity.
        botonIzquierdo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
				isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNombre);
				};

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
            }
        });

//BOTON SALTAR DERECHO (SIGUIENTE)
        ImageView botonDerecho = findViewById(R.id.right);
        // Skips the rest of the pause and goes straight to MainActivity12, announcing the upcoming
        // exercise. Unlike onFinish, it uses finish(), which closes only this activity.
        botonDerecho.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String ejercicioNombre = ejercicioName;
					ttsManager.initQueue(ejercicioNombre);
				};

				Intent intent = new Intent(Pause_12.this, MainActivity12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
            }
        });

        //Init Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad when one closes means a fresh ad is loading for the next show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Because super is not called, back never leaves directly. Instead it opens the same close
     * dialog and pauses the countdown, as the close button does.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;

    }

    /**
     * Each request is built with the DEVICE_ID test device added.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner()
    {
        AdRequest ad = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(ad);
        // Both listener callbacks are empty, so load results change nothing on screen.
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
        // The banner is resumed and paused along with the activity here and destroyed with it in
        // onDestroy, each guarded against a null view.
        if ((mBottomBanner != null)) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ((mBottomBanner != null)) {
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


//BOTON CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the confirmation as soon as it is constructed, and callers keep no
         * reference to it. Its buttons either dismiss it, leaving the countdown paused, or exit
         * the routine.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back also dismisses the dialog, with the same effect as the X button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens ClaseB_15Activity and shows the interstitial only when the monthlyId flag
            // is false. It then sets isCanceled so onStop schedules no resume, and finishes this
            // activity.
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ClaseB_15Activity.class);
                    startActivity(intent);

                    //Ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
