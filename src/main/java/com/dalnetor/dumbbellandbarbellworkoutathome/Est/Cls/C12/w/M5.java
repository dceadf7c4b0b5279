package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity
{
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref;
        // Mode 0 equals MODE_PRIVATE, so this reads the same file the editor writes.
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref;
    }

    public boolean getSubscribeItemValueFromPref(String subscribedId) {
        // An absent key reads as false, so an unsaved subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(subscribedId, false);
    }
    
    public void saveSubscribeItemValueToPref(String subscribedId, boolean isSubscribed) {
        // commit() writes synchronously. Its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subscribedId, isSubscribed).commit();
    }
    
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;

    ImageView ejer14, ejer13, ejer12, ejer11, ejer10, ejer9, ejer8, ejer15;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.activity_clase_ejercicio);  //Esta linea es donde aparece el layout XML

        ejercicioName = getResources().getString(R.string.est_53);
        ejercicioDesc = getResources().getString(R.string.Desc_est_53);
        ejercicioGif = "est_53.gif";
        ejercicioVideo = "ln7hxwKSUqw";
        ejercicioNext = getResources().getString(R.string.est_54);

        // The layout is shared across screens; this one hides all of these icons.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_11);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // If the asset cannot be read, the exception is ignored and the screen continues without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // The anonymous listener below captures these copies.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Detalles = findViewById(R.id.info); // Capturamos el elemento por su id
        Detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M5.this);

        // Countdown length in seconds. The progress and millisecond math below both depend on it.
        duration = Integer.parseInt("25");

        //Banner Code
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome here. When it is true, the banner is hidden
        // and never loaded; when it is false, the banner is loaded whatever the other flags hold.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // Resuming cancels the old timer and starts a fresh one from the saved remainder
                // rather than restarting it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Mostrar la cuenta regresiva
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakWeiter);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWeiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakWeiter);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled makes the running timer cancel on its next tick. Without it,
                // the timer could still finish after finish() and open P6 on top of P5.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakNext = getResources().getString(R.string.pausa);
                    String speakIntro = ejercicioName;
                    ttsManager.initQueue(speakNext+speakIntro);
                }
                Intent i = new Intent(M5.this, P5.class);
                startActivity(i);
                // Zero animations switch screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the left button: stop the old timer so onFinish cannot open P6 a second
                // time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakNext = getResources().getString(R.string.pausa);
                    String speakIntro = ejercicioNext;
                    ttsManager.initQueue(speakNext+speakIntro);
                }
                Intent i = new Intent(M5.this, P6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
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

        // Inicializar la barra de progreso y el temporizador
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el motor de texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Calcular la duración total en milisegundos
        long durationInMillis = duration * 1000L;
        // This must start after progressBar, textView and ttsManager are assigned, because onTick
        // and onFinish use all three.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. Handlers only set the flags, and the
                // timer cancels itself on its next tick, within 100 ms. Once cancelled, onFinish
                // does not run, so the screen does not advance.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Mostrar la cuenta regresiva
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to a 0–100 figure: with duration 25, the divisor
                    // is 250, so 25000 ms gives 100, 12500 ms gives 50 and anything under 250 ms
                    // gives 0. Integer division truncates.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // This is the point a later tap on continue resumes from. It is only as fresh
                    // as the last tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Interstitial Code
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close so the next show() has a fresh ad.
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        //Request ad
        requestNewInterstitial();
    } // Termina CREA

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation when returning from the detail or share screens. The countdown
        // stays paused until continue is tapped.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer reaches zero without being cancelled. It plays the optional whistle
     * and spoken cue, then moves on to P6, the same target as the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speakNext = getResources().getString(R.string.pausa);
            String speakIntro = ejercicioNext;
            // The cue string and the exercise name are joined with no separator.
            ttsManager.initQueue(speakNext+speakIntro);
        }
        // Inicia la actividad deseada
        Intent i = new Intent(M5.this, P6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Constructing this builds and shows the dialog. The object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog. The countdown stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrarDialog;
            Button buttonSalir, buttonContinuar;

            buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inicia la actividad deseada
                    startActivity(new Intent(getApplicationContext(), C12Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false. The
                        // biyearly and yearly lookups do not change this.
                        mInterstitialAd.show();
                    }

                    // Cancels the countdown so it cannot finish in the background and open P6
                    // after the user chose to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Requests from the listed device are marked as test traffic.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // Null only if the layout lacks the banner id. These calls run whether or not an ad was
        // loaded.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
