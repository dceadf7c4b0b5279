/*
 * Runs one timed exercise screen. It shows the exercise title and an animation read from assets,
 * counts down 40 seconds with a numeric readout and a progress bar, and then opens P10. The
 * isPaused and isCanceled flags are shared by every button handler, the lifecycle callbacks and
 * the timer callbacks: a running timer checks them on each tick and cancels itself, while the
 * resume button builds a fresh timer from timeRemaining. Spoken cues and the whistle depend on
 * default preferences that count as on when unset. The banner loads, and the interstitial shows on
 * exit, only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    /**
     * Set by every interruption (pause, info, popup, share, arrows, close dialog, back key); a
     * running timer notices it on its next tick, within about 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for good, so that onStop does not mark the countdown for
     * automatic resumption.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value reported by a tick; the resume button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart can restart it
     * by simulating a tap on the resume button.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; also used as the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Passed to addTestDevice on every ad request, both banner and interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file that holds the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    //Load Subscription Item Id from preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the file is looked up again on each call instead of
        // being kept in a field.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so a user with no stored flags counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // The title and description come from string resources, the gif name is an asset path, the
        // video value is only forwarded to the detail screen, and ejercicioNext is the name spoken
        // when moving on.
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";
        ejercicioNext = getResources().getString(R.string.z91);
        //Cambiar Imagen Ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        //Crear titulo de Ejercicio
        TextView mText = (TextView) findViewById(R.id.titulo);
        mText.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and given to the view as bytes; if it cannot be
            // opened the exception is swallowed and the screen runs without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These final locals fix the values that the info listener below puts into the detail
        // intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Cambiar icono
        ImageView ej9 = findViewById(R.id.ejer9);
        ej9.setImageResource(R.drawable.ic_tool_8);

        //Parar Gif con info ejercicio
        LinearLayout layoutBoton2 = findViewById(R.id.info);
        layoutBoton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when the detail screen hides this one, onStop
                // does not schedule an automatic resume, so the countdown stays paused until the
                // resume button is tapped.
                isPaused = true;
                Intent infoejercicio = new Intent(M9.this, DetailActCls.class);
                infoejercicio.putExtra("titulo", title);
                infoejercicio.putExtra("desc", desc);
                infoejercicio.putExtra("gif", gif);
                infoejercicio.putExtra("video", video);
                startActivity(infoejercicio);
            }
        });

        // Default preferences hold the "voz" and "pito" settings, which are read again each time a
        // cue is about to play.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 40 seconds, which becomes 40000 ms for the first timer.
        int eTimeInt = Integer.parseInt("40");
        duration = eTimeInt;

        //Popup Info Clases
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM6(M9.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        //Check Purchase
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            mBottomBanner.setVisibility(View.GONE);

                    }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume acts only while paused, so a tap during a running countdown cannot start
                // a second timer.
                if (!isPaused) {
                    return;
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long countdownTime = timeRemaining;
                // The previous timer may not have ticked since the pause, and with isPaused false
                // again it would no longer stop itself, so it is cancelled before the new one is
                // built.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39999 ms shows as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This yields the remaining share of the full duration in percent:
                            // with duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and anything under 400 ms gives 0.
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
                // A missing "voz" key counts as true, so the spoken cue plays until the user turns
                // it off.
                if (sharedPref.getBoolean("voz", Boolean.parseBoolean("true"))) {
                    String sn_next = M9.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_next);
                }
            }
        });
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last ticked value for resuming.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", Boolean.parseBoolean("true"))) {
                    String pause = M9.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before finish, so the following onStop does not set
                // resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", Boolean.parseBoolean("true"))) {
                    String pausa = M9.this.getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(pausa);
                }
                Intent i = new Intent(M9.this, P9.class);
                startActivity(i);
                // Passing 0 for both transitions replaces this screen with P9 without an
                // animation.
                overridePendingTransition(0, 0);
                finish();    }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", Boolean.parseBoolean("true"))) {
                    // The right arrow announces ejercicioNext and opens P10, the same cue and
                    // target as a finished countdown.
                    String pausa = M9.this.getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(pausa);
                }
                Intent i = new Intent(M9.this, P10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();        }
        });

        //Popup Cancelar entrenamiento
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the back key open the same exit dialog and leave the
                // countdown paused.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Popup Compartir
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
                // The chooser covers this screen with the countdown paused; after returning, the
                // user must tap resume.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Get a text-to-speech manager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Contador
        int milisegundos = (int) (duration * 1000);
        // This first timer has the same callbacks as the ones built by resume, and both kinds
        // write timeRemaining.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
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

        // InterstitialAd
        mInterstitialAd= new InterstitialAd(getApplicationContext());
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a loaded interstitial can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed() {
                requestNewInterstitial();
            }
        }); //Set Listener
        requestNewInterstitial(); //Create new InterstitialAd

    }




    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick passes the resume guard because onStop set isPaused to true when it set
            // resumeOnStart.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; a countdown the user paused stays
        // paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled here directly instead of waiting for its next tick, so it
            // cannot finish and open P10 while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Cuando toca el boton atras del Movil
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of whichever timer is running. It empties the bar, plays the
     * whistle and the voice cue if their settings allow, and then replaces this screen with P10
     * without an animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // As with "voz", a missing "pito" key counts as true.
        if (sharedPref.getBoolean("pito", Boolean.parseBoolean("true"))) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", Boolean.parseBoolean("true"))) {
            String pausa = M9.this.getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(pausa);
        }
        startActivity(new Intent(this, P10.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        // The listener methods are empty, so loading the banner has no effect on the rest of the
        // screen.
        final AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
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
        // All three ad lifecycle callbacks check for null before forwarding to the banner view.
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
        // Used both at startup and from the interstitial's onAdClosed listener, so a fresh ad is
        // loaded after each close.
        final AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestBottom);
    }

    /**
     * The dialog is built and shown inside the constructor, and callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, the back key or a tap outside closes it without
            // touching the flags, so the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Exiting starts C1ActM6 first and then shows the interstitial only when the
                    // monthly flag is false; the nested checks do not change that outcome.
                    startActivity(new Intent(getApplicationContext(), C1ActM6.class));
                    //Check Purchase
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else { mInterstitialAd.show(); }

                    // Marked canceled so that the onStop following finish does not schedule a
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown resumes only when the resume
                    // button is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
