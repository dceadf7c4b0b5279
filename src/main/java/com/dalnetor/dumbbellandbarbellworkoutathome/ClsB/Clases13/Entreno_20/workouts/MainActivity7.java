/*
 * Runs one timed exercise screen in a workout sequence. It plays an exercise GIF from the assets,
 * counts down 35 seconds on a text label and a progress bar, then plays a whistle, speaks the next
 * exercise name and opens a pause screen. The countdown shares three fields: isPaused and
 * isCanceled make the running timer cancel itself on its next tick, and timeRemaining lets the
 * continue button build a fresh timer from where the old one stopped. onStop and onStart pause the
 * timer and then resume it through that same continue button. Ads load unless the monthly
 * subscription flag in PREF_FILE is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

//Weider
public class MainActivity7 extends AppCompatActivity {
    /**
     * Preferences file that holds the subscription flags; it is opened with mode 0, which is
     * private.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Default preferences for user settings: "voz" turns spoken prompts on and "pito" turns the
     * end whistle on, and both default to true.
     */
    private SharedPreferences sharedPref;
    /**
     * Length of one exercise in seconds; it sets the first timer's start time and the divisor in
     * the progress formula.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false; // Flag para evitar múltiples llamadas
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds still left, saved on every tick so a new timer can resume from this point.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop had to pause a running timer, so onStart knows it should resume
     * automatically.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // An item with no stored value counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes to disk synchronously before it returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_6);
        ejercicioGif = "barra_m3_6.gif";
        ejercicioVideo = "NIODZmelDQI";
        ejercicioNext = getResources().getString(R.string.barra_m3_6);
        ImageView Background = (ImageView) findViewById(R.id.image);
        Background.setImageResource(R.drawable.clases_b_09);
        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // Reads the whole GIF from the assets into memory; if the read fails, the exception is
        // swallowed and the view stays without animation while the timer still runs.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies that the anonymous click listener below can capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            gifImageView.stopAnimation();
            // Pausing here lets the running timer stop on its next tick while the detail screen is
            // open; the user resumes with the continue button.
            isPaused = true; // Pausar el temporizador
                Intent detailActCls = new Intent(MainActivity7.this, DetailActCls.class);
                detailActCls.putExtra("titulo", titu);
                detailActCls.putExtra("desc", des);
                detailActCls.putExtra("gif", g);
                detailActCls.putExtra("video", v);
                startActivity(detailActCls);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer starts at 35000 ms.
        duration = Integer.parseInt("35");
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
                new DialogInfoClase9Entreno13(MainActivity7.this);
            }
        });
        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads; the biyearly and yearly checks
        // run only when monthly is already true, and they only hide the banner again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
        {
            setUpBottomBanner();
        }

        // record the click on the ImageView
        final ImageView continuarButton = (ImageView) findViewById(R.id.continuar);
        // A countdown timer cannot resume after cancel, so this cancels any existing timer and
        // builds a new one that starts at timeRemaining and has the same tick logic.
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Reawake the timer
                isCanceled = false;
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Interrumpe el temporizador si está pausado o cancelado
                            return;
                        }
                        // Integer division truncates, so 34900 ms shows as "34".
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // The divisor is duration*10 = 350, so 35000 ms gives progress 100, 17500
                        // ms gives 50 and 349 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // play whistle at the end and switch to the next pause screen
                        onCountdownFinish();
                    }

                };

                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_welche = MainActivity7.this.getResources().getString(R.string.sn_weiter);
                    // ttsManager is created at the end of onCreate, so it already exists by the
                    // time any click can reach this line.
                    ttsManager.initQueue(sn_welche);
                }
            }
        });
        final ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_welche = MainActivity7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_welche);
                }
                // The flag only stops the timer at its next tick, up to 100 ms later; the
                // remaining time stays in timeRemaining for the continue button.
                isPaused = true; // Pausar el temporizador
            }
        });
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;// Pausar el temporizador
                // isCanceled stops any tick that comes before finish() takes effect.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_welche = MainActivity7.this.getResources().getString(R.string.pausa);
                    String sn_welche2 = ejercicioName;
                    // The two strings are joined with no separator, so any space must already be
                    // in the pausa resource.
                    ttsManager.initQueue(sn_welche + "" + sn_welche2);
                }
                // The left button goes to the Pause_7 screen and speaks the current exercise name,
                // while the right button and the natural finish go to Pause_8 and speak
                // ejercicioNext.
                Intent clase_ejercicio_like_this = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(clase_ejercicio_like_this);
                overridePendingTransition(0, 0);
                // Finishing this screen keeps Back on the pause screen from coming back to a
                // stopped timer.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;// Pausar el temporizador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_welche = MainActivity7.this.getResources().getString(R.string.pausa);
                    String sn_welche2 = ejercicioNext;
                    ttsManager.initQueue(sn_welche + "" + sn_welche2);
                }
                Intent clase_ejercicio_lunges = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(clase_ejercicio_lunges);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm dialog and pauses the timer; if the user dismisses the dialog,
                // the timer stays paused until continue is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
            }
        });
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
                // Sends the store link as plain text through the system share chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation makes the bar fill from the opposite side, so it drains that way as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First countdown of duration*1000 ms with a tick every 100 ms; it starts as soon as
        // onCreate runs.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Interrumpe el temporizador si está pausado o cancelado
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //Publicidad Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so a later show() has an
        // ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including after onStop stopped
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, which rebuilds the timer from timeRemaining and speaks
            // the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer gets auto-resume; a timer the user paused or canceled stays that
        // way after a stop and restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave; it opens the same exit dialog as the close button and pauses the
        // timer.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausar el temporizador
    }

    /**
     * Called from onFinish of either timer. It clears the bar, plays the whistle and speaks the
     * prompts if enabled, then replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_welche = getResources().getString(R.string.pausa);
            String sn_welche2 = ejercicioNext;
            ttsManager.initQueue(sn_welche + "" + sn_welche2);
        }
        Intent clase_ejercicio_1min_twist = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(clase_ejercicio_1min_twist);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device for the ads library.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The banner view is looked up in onCreate, so the null check only guards against the
        // layout having no such view.
        if (mBottomBanner!=null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner!=null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner!=null)
        {
            mBottomBanner.destroy();
        }
    }
    /**
     * Building an instance shows the dialog at once. The close and continue buttons only dismiss
     * it, and the exit button leaves the routine.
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clase13ActivityEntreno20 is started, and this activity is finished below.
                    Intent salir = new Intent(getApplicationContext(), Clase13ActivityEntreno20.class);
                    startActivity(salir);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else
                    {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Loads an interstitial into mInterstitialAd; it is called once in onCreate and again after
     * each ad closes.
     */
    private void requestNewInterstitial() {
        // Elimina el dispositivo de prueba si ya no lo necesitas
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
