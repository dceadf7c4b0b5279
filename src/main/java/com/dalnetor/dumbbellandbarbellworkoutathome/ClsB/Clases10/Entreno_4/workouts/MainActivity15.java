/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a looping GIF loaded
 * from assets and a countdown drawn as text plus a circular progress bar, and it speaks cues
 * through the text-to-speech helper when the "voz" preference is on. onCreate wires the controls
 * and starts a 35-second timer. Info, pause, share and close only set isPaused, and the running
 * timer cancels itself on its next tick while timeRemaining keeps the last value. Continue builds
 * a fresh timer from timeRemaining, so pause and resume work by replacing the timer rather than
 * suspending it. Subscription flags in a private preference file decide whether banner and
 * interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    /**
     * Exercise text, GIF asset name and video id are fixed in onCreate and passed on to the detail
     * screen by the info button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    /**
     * Preference file that holds the subscription flags, opened in private mode (0) by the helpers
     * below. It is separate from the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * isPaused stops the running timer at its next tick and is cleared only by the continue
     * button. isCanceled is set when leaving through the back arrow or the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds. It is also the base of the progress divisor, so it must stay
     * non-zero.
     */
    private int duration;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes the change before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);
        ejercicioGif = "barra_m3_12.gif";
        ejercicioVideo = "mIqi3sd2oDY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view. If the asset cannot be
            // opened, the view stays empty and the rest of the screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                // Pausing here means the timer stops at its next tick and stays stopped after
                // returning from the detail screen until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView Ejer15 = findViewById(R.id.ejer15);
        Ejer15.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds. With a 100 ms tick this gives about 350 ticks, and the progress formula
        // divides by 35 * 10 = 350.
        duration = Integer.parseInt("35") ;
        ImageView buttInfo = findViewById(R.id.buttonInfoClases);
        buttInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity15.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is set the banner is hidden, and the
        // nested biyearly and yearly checks set the same visibility again. Without it, the banner
        // ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView butcont = findViewById(R.id.continuar);
        butcont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the remaining time, not the full duration. Progress still divides by
                // duration * 10, so the bar resumes at the same fraction; for example, 20000 ms
                // left gives 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager exists by the time any click arrives, because onCreate creates it
                    // before returning.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView butpausa = findViewById(R.id.pausa);
        butpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView butatras = findViewById(R.id.left);
        butatras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the current timer at its next tick before the screen is replaced
                // by the pause screen. overridePendingTransition(0, 0) removes the switch
                // animation.
                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(pausa + ejer);
                }
                Intent atras = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(atras);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView butSiguiente = findViewById(R.id.right);
        // The forward arrow is hidden on this screen, leaving the back arrow, the close button and
        // the back key as the ways out.
        butSiguiente.setVisibility(View.GONE);

        ImageView butCerrar = findViewById(R.id.buttonClose);
        butCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity15.this);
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
                String mUrl = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, mUrl);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Inicializar la ProgressBar circular y el texto del temporizador
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees about its centre, which moves the ring's start point to the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are attached; they use it only on clicks, which come after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador con la duración del ejercicio (en milisegundos)
        long totalTime = duration * 1000;
        // Ticks every 100 ms. progressBar and textView are assigned just above, before start() can
        // deliver a tick.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining share out of 100: millis / (35 * 10), so 35000 ms
                    // gives 100 and 17500 ms gives 50. The text shows whole seconds truncated, so
                    // 34999 ms shows 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // A paused or canceled tick cancels this timer without updating timeRemaining,
                    // so resuming starts from the value of the previous tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is loaded here and reloaded after each close, so a later show() from
        // the exit dialog can find an ad ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; the timer's paused state is left
        // as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the timer.
        new MainActivity15.DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero. It empties the bar, shows the end text, stops the
     * GIF, then plays the whistle and the spoken cue according to the "pito" and "voz"
     * preferences, both on by default.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        Boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        Boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    private void requestNewInterstitial() {
        // Each request carries the test-device id, as does the banner request below.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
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
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick updates views after the screen is gone.
        countDownTimer.cancel();
        // destroy the AdView.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Building an instance creates and shows the exit confirmation; callers do not keep the
     * instance. Its close and continue buttons only dismiss it, so the timer stays paused until
     * continue is pressed on the main screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCon = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen and finishes this one below; the interstitial is
                    // shown only when the monthly flag is not set.
                    startActivity (new Intent(getApplicationContext(), Clase10ActivityEntreno4.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops the timer at its next tick, alongside finish()
                    // closing this screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonCon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
