/*
 * Runs a one-minute countdown rest screen between two workout exercises. It shows the next
 * exercise's title and animated GIF, plays a whistle and speaks that exercise when the countdown
 * ends, then opens the next exercise screen. Pausing works through the shared isPaused and
 * isCanceled flags. Each timer tick checks them and cancels its own timer when either is set.
 * timeRemaining keeps the last ticked value so the continue button can start a fresh timer from
 * there. onStop and onStart use resumeOnStart to pause a running countdown while the screen is
 * hidden and resume it when the screen returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built by requestNewInterstitial and
     * setUpBottomBanner.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the countdown; only the continue button
     * clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away, so any timer still alive cancels itself on its next tick
     * and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it is the start value of the timer
     * the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    /**
     * Spoken when the user steps back to the previous exercise, while ejercicioName is spoken when
     * moving forward or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode; this file holds the subscription flags read below.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so with no stored purchase the user is treated as
     * not subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_15);
        ejercicioGif = "man_m8_15.gif";
        ejercicioVideo= "ClC3hbqmor0";

        final TextView txtEjercicio = (TextView) this.findViewById(R.id.titulo);
        txtEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read whole into memory; if it cannot be opened the view stays empty and
        // no animation starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView bandera = (ImageView) this.findViewById(R.id.ejer4);
        bandera.setImageResource(R.drawable.ic_ejercicios);
        bandera.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicioIMG = (ImageView) this.findViewById(R.id.image);
        ejercicioIMG.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        // Opening the detail screen pauses the countdown but leaves resumeOnStart false, so after
        // returning the timer stays paused until the continue button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent k = new Intent(Pause_4.this, DetailActCls.class);
                k.putExtra("titulo", titulo);
                k.putExtra("desc", desc);
                k.putExtra("gif", gif);
                k.putExtra("video", video);
                startActivity(k);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden whatever
        // the nested checks find, and when it is false the banner is loaded.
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
        final TextView textPausa = (TextView) this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the timer below works in milliseconds, giving 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long durationRelax = 1000 * duration;

        ImageView ic_info = (ImageView) findViewById(R.id.buttonInfoClases);
        ic_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog pauses the countdown in the same way as the pause button, and the
                // user resumes it with continue.
                new DialogInfoClase9Entreno11(Pause_4.this);
            }
        });

        // Temporizador del ejercicio Progressbar //
        countDownTimer = new CountDownTimer(durationRelax, 100) {
            @Override
            public void onTick(long milisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(milisUntilFinished / 1000));
                    // Maps the remaining milliseconds to a 0 to 100 scale: with duration 60 the
                    // divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (milisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milisUntilFinished; // actualiza el tiempo restante
                } else {
                    // Stops this timer on the first tick after a pause or cancel, leaving
                    // timeRemaining at the last unpaused value.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Whistle and voice are both enabled unless the user has turned them off in the
                // default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String text= ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the earlier screens of the same
                // task, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not needed.
                // The countdown is paused while it is open.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView continuar = (ImageView) this.findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting the old one: any existing timer is
        // cancelled and a new one counts down from timeRemaining with the same tick logic.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If timeRemaining is still 0, the new timer is created with no time left.
                long millisUntilFinished = timeRemaining; // obtiene los milisegundos restantes

                // Temporizador del ejercicio Progressbar //
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long milisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(milisUntilFinished / 1000));
                            int progress = (int) (milisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milisUntilFinished; // actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text= ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick within
                // about 100 ms.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the live timer dies on its next tick
                // instead of finishing and launching a second next-exercise screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text= ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike onFinish, finish closes only this screen.
                finish();
            }
        });
        ImageView right = (ImageView) this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text= ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Prepare the Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the AdMob generated Ad unit ID you want to use
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an interstitial ready for the next time the exit dialog
        // shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });

        // Call the function for Interstitial ad to display
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Inicia la animación del GIF
        gifImageView.startAnimation();
        // Runs after onStop interrupted a running countdown. Clicking continue programmatically
        // restarts the timer from timeRemaining and also speaks the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running arms the resume; one already paused by the
        // user stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detiene la animación del GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks through the exit dialog.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit confirmation dialog from its constructor. Its close and continue
     * buttons only dismiss it, so the countdown stays paused until the continue button on the
     * screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also just dismisses it with the
            // countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent goBack = new Intent(getApplicationContext(), Clase12ActivityEntreno4.class);
                    startActivity(goBack);
                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, and otherwise nothing happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Set so that no timer of this screen counts down after the user leaves; the
                    // dialog is then dismissed and this screen finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    private void requestNewInterstitial() {
        // Shares the test device registration with the banner request, which builds its request
        // the same way.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called; both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner's own pause, resume and destroy; the null
        // check guards against the banner view not being found in the layout.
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
