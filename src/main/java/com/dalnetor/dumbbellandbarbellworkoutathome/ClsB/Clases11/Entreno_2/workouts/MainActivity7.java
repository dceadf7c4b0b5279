/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds with a progress bar and spoken cues, then moves on to a
 * pause screen. A single CountDownTimer drives the display. Setting isPaused or isCanceled pauses
 * it, because the next tick sees the flag and cancels the timer. Resuming builds a fresh timer
 * from timeRemaining. onStop and onStart use resumeOnStart to suspend a running countdown when the
 * screen is left and restart it on return. Banner and interstitial ads are shown only while the
 * monthly subscription flag in the MyPrfDB preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Exercise data fixed in onCreate; ejercicioName is spoken when going back and ejercicioNext
     * when moving forward or finishing.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Preference file holding the subscription flags; the "voz" and "pito" switches are read from
     * the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, also used as the base of the progress calculation.
     */
    private int duration;
    /**
     * Every onTick reads isPaused and isCanceled; if either is true, the running timer cancels
     * itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; resume starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;


    /**
     * Both helpers open MyPrfDB in private mode (0) through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // A missing key reads as false, so a user with no stored flag counts as not subscribed and
        // gets ads.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously and reports success before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif =  "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";
        ejercicioNext = getResources().getString(R.string.man_m2_5);

        ImageView ic_tool = findViewById(R.id.image);
        ic_tool.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // Loads the whole GIF asset into memory for GifImageView; if the asset can't be opened or
        // read, the exception is swallowed and the screen runs without animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {}

        // Final copies for the anonymous Info listener to capture.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Opening details stops the GIF and flags a pause, so the countdown cancels itself
                // on its next tick. Because isPaused is already true, onStop won't arm
                // resumeOnStart, and after returning the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the first timer turns this into 35000 ms.
        duration = Integer.parseInt("35");

        // Info de esta rutina
        ImageView buttonInfoClase = this.findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // The routine info pauses the countdown, and it stays paused until the continue
                // button clears isPaused.
                isPaused = true;
                DialogInfoClase9Entreno2 dialogInfoClase9Entreno2 = new DialogInfoClase9Entreno2(MainActivity7.this);
            }
        });

        // Banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner stays hidden whatever the
        // other flags hold; otherwise an ad is requested.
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

        // Reanudar el contador
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer runs, or its first onTick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;


                // Iniciar el contador con el tiempo restante guardado
                long remainingTime = timeRemaining;
                // Each resume builds a new timer from the saved remaining time, because a
                // cancelled timer is not restarted; the paused one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 12400 ms, shown as 12. The new timer counts down from 12400
                // ms, and the bar resumes at 12400/350 = 35.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detener la cuenta atrás
                            cancel();

                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause only sets the flag; the running timer notices on its next tick and cancels
                // itself, leaving timeRemaining at the last displayed value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pauso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauso);
                }

                // Pausar el contador
                isPaused = true;

            }
        });

        // Ir a Ejercicio Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {

                // Pausar el contador
                isPaused = true;
                // isCanceled stops the timer and keeps onStop from arming an automatic resume,
                // since this screen finishes right after.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }

                // Going back leads to Pause_7. Going forward leads to Pause_8, the same screen
                // reached when the countdown ends.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Zero transition animations make the switch to the pause screen immediate.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Ir a Siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {

                // Pausar el contador
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // BOTON CERRAR
        ImageView closeRutina = this.findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Shows the close dialog and pauses the countdown. Choosing its Continuar button
                // only dismisses the dialog, so the timer stays paused until the continue button
                // here.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir en redes sociales
        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text link through the system chooser after pausing the countdown
                // and the GIF.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        // These views and the TTS manager must be assigned before countDownTimer.start(), because
        // onTick and onCountdownFinish use them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = (long) (duration * 1000);
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of the 35 s still left: duration*10 = 350, so 35000 ms gives 100 and
                    // 17500 ms gives 50, falling toward 0 as the count ends.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                // Detener la cuenta atrás
                    cancel();

                }
            }

            public void onFinish() {
                // Reached only when the timer runs out without having been cancelled by a paused
                // or cancelled tick.
                onCountdownFinish();

            }
        };
        countDownTimer.start();

        //INTERSTITIAL

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();
        // After an interstitial closes, a new one is requested so an ad can be loaded for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }
        });


        // First interstitial request; onCreate does not wait for it to load.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation(); // Reanudar la animación del GIF
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its logic: the flags are cleared, the timer is
            // rebuilt from timeRemaining and the continue cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets suspended; after a manual pause or a
        // cancel, resumeOnStart stays false and nothing restarts on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Detener la animación del GIF
    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same close dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just as buttonCerrar does, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the routine list and shows the interstitial unless the monthly
                    // flag is set. It then marks the countdown cancelled and finishes this screen.
                    startActivity(new Intent(MainActivity7.this.getApplicationContext(), Clase11ActivityEntreno2.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled makes any timer still counting cancel itself and keeps onStop
                    // from arming resumeOnStart.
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
     * Called from onFinish. It clears the bar, plays the whistle unless "pito" is stored as false,
     * announces pausa plus ejercicioNext, and moves to Pause_8 without animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // Same request setup as the interstitial, registering DEVICE_ID through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // Forwards lifecycle changes to the banner view. This also happens when the banner is
        // hidden for subscribers, since the view is still found in the layout.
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

    //INTERSTITIAL

    private void requestNewInterstitial() {

        // A new request is built each time; this runs at startup and after every interstitial
        // close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

}
