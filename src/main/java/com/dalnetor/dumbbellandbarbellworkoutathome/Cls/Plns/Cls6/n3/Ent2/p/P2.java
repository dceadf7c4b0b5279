/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, and counts down 45 seconds with a text timer and a progress bar.
 * The flags isPaused and isCanceled, plus timeRemaining, are shared by the countdown callbacks,
 * the pause, continue, previous and next buttons, and the lifecycle methods. Pausing makes the
 * running timer cancel itself on its next tick, and continuing builds a new timer from the last
 * recorded time. When the countdown ends, or the user skips, the screen moves to M2 (or M1 for the
 * previous exercise), optionally with a whistle and spoken text. Subscription flags in a private
 * preferences file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file holding the subscription flags; the sound and voice switches
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise length in seconds, set from the "45" string in onCreate and also used to turn
     * remaining milliseconds into a percentage.
     */
    private int duration;

    private GifImageView gifImageView;
    private ProgressBar progressBar;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;

    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Pause and cancel are only checked inside onTick, so setting either one stops the countdown
     * on its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button and onStart restart the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a stored subscription flag, defaulting to false when the key has never been written.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown, and nothing
                // in this class unpauses them until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        final TextView  titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is ignored and setBytes is never called, so
        // the view has no frames to animate.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imageView = findViewById(R.id.ejer2);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_06);

        // Captured copies for the click listener below, which passes them to DetailActCls under
        // the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The five exercise buttons in the shared layout are hidden on this screen.
        ImageView btn1 = findViewById(R.id.ejer11);
        btn1.setVisibility(View.GONE);
        ImageView btn2 = findViewById(R.id.ejer12);
        btn2.setVisibility(View.GONE);
        ImageView btn3 = findViewById(R.id.ejer13);
        btn3.setVisibility(View.GONE);
        ImageView btn4 = findViewById(R.id.ejer14);
        btn4.setVisibility(View.GONE);
        ImageView btn5 = findViewById(R.id.ejer15);
        btn5.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the stored monthlyId flag is false; when it is true, the
        // banner is hidden whatever the other two flags hold.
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

        final TextView  textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The whistle ("pito") and voice ("voz") switches come from the default preferences, and
        // both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Tiempo ejercicios
        String time = "45";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Reloj
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Remaining milliseconds divided by duration*10 gives a percentage of the full
                    // run: with 45 s, 45000/450 = 100 at the start and 22500/450 = 50 halfway.
                    // Integer division drops fractions.
                    int percent = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished; // Set on every tick performed
                }
                else {
                    // A pause, or a navigation away, stops this timer from inside its own
                    // callback; timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            // Natural end of the exercise: it plays the whistle, speaks the exercise name, empties
            // the bar, and moves to M2 without a transition. finishAffinity also closes the
            // activities below this one in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                P2.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog only pauses the screen; its close and continue buttons dismiss it
                // without clearing isPaused.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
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

        //Botones
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path, also triggered from onStart via performClick. It clears both flags
                // before starting a new timer, so the new timer's ticks are not cancelled straight
                // away.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                //Reloj
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer that is still running so that two countdowns never update the
                // view at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, but the percentage still divides
                // by the full duration, so the bar continues from where it stopped rather than
                // restarting at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int percent = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished; // Set on every tick performed
                        }
                        else {
                            cancel();
                        }
                    }

                    // Same end-of-exercise steps as the first timer's onFinish.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        P2.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Pausing stops the animation at once; the countdown stops on its next tick because
               // onTick sees isPaused.
               gifImageView.stopAnimation();
               isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });
        //Izquierda e Derecha
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself, because this activity
                // is finished while its timer may still tick.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                // Goes back to M1 and finishes only this activity, unlike onFinish, which uses
                // finishAffinity.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                P2.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips to M2 without waiting, stopping the timer through the same flags as the
                // previous button.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                P2.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is shown only from the exit dialog; it is loaded here and reloaded
        // after each close, since a loaded ad is used up once shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so that resuming after onStop follows the same
            // path as a manual resume, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back button never leaves directly: it opens the same exit dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // Requests built with addTestDevice receive test ads on the device with that id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view so it can pause, resume and release
        // its resources.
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
     * Builds a fresh request with the same test-device setting as the banner and loads the
     * interstitial into the existing instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine, built and shown from the constructor. Callers
     * create it and drop the reference, so the Dialog lives on through its own listeners.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context act) {
            final Dialog dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            // Exit clears the task and opens the Clase6Nivel3Entreno2 screen. The interstitial is
            // shown only when the monthlyId flag is false, and it may not be loaded yet.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();

                    }

                    // Marks the countdown as cancelled so that any pending tick stops it while the
                    // activity closes.
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the user has to press continue to
                    // resume it.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }

}
