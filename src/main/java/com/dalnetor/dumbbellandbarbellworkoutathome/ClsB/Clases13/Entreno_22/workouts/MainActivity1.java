/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF, counts down a
 * fixed 35 seconds on a text label and a progress bar, and at zero whistles, announces the next
 * step by speech and hands over to the Pause_2 screen. The fields isPaused and isCanceled are the
 * state shared between the buttons, lifecycle callbacks and timer ticks: buttons only set them,
 * and a running timer stops itself when it sees either one set. Resuming builds a new timer from
 * the remaining time recorded by the last tick. Banner and interstitial ads are shown only when
 * the monthly subscription flag stored in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    /**
     * Set by every button that opens another screen or dialog, and by onStop. A running timer
     * cancels itself on its next tick when this or isCanceled is true, and only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks the routine as being left; onStop does not arrange an automatic resume while it is
     * set.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first tick,
     * and the continue button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Exercise details fixed in onCreate. ejercicioNext is appended to the spoken pause phrase
     * when the countdown ends or the next button is pressed.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call looks the file up again instead of keeping a
     * reference.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a device with no stored subscription is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, and its success result is not passed back to the caller.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name, description, GIF asset name and video id are forwarded unchanged to
        // DetailActCls by the info button.
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";
        ejercicioNext = getResources().getString(R.string.barra_m1_4);

        ImageView ejercicioPicture = (ImageView) findViewById(R.id.image);
        ejercicioPicture.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before GifImageView receives it; if opening or
        // reading fails, the view is left without animation and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejercicioPictureBasic = (ImageView) findViewById(R.id.ejer1);
        ejercicioPictureBasic.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayoutBoton = (LinearLayout) findViewById(R.id.info);
        linearLayoutBoton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Pausing before opening the detail screen stops the countdown on its next tick,
                // and it then waits for the continue button on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the user settings read with a default of true: voz for spoken
        // cues and pito for the end whistle.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. The tick handlers divide by duration * 10, so it must stay
        // above zero.
        duration = Integer.parseInt("35");

        ImageView ejercicioInformacionClase = (ImageView) findViewById(R.id.buttonInfoClases);
        ejercicioInformacionClase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 dialogInfoFrankensteinWworkoutW22 = new DialogInfoClase9Entreno5(MainActivity1.this);
            }
        });

        //----------------------------------Aqui vienen los anuncios este es se logra arrancar----------------------------------

        //begin banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden and
        // never loaded, otherwise the banner request is built.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        //----------------------------------Botones para poder controlar el Activity----------------------------------

        ImageView boton_continuar = (ImageView)findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags are cleared before the timer is created so that its first tick is not
                // taken as a stop request.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long remainingTime = timeRemaining;

                // Cancelling the old timer first keeps two timers from updating the same views and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer cancels itself on the first tick after either flag is set, so a
                        // pause takes effect within about 100 ms.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue depends on the voz setting, which counts as on when it was never
                // stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt_continuar);
                }
            }
        });

        ImageView boton_pausar = (ImageView)findViewById(R.id.pausa);
        boton_pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String txt_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt_pausa);
                }
                // Only the flag is set here. The timer notices it on its next tick and records no
                // more time, so timeRemaining keeps the last unpaused value.
                isPaused = true;
            }
        });

        ImageView boton_retorno = (ImageView)findViewById(R.id.left);
        boton_retorno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Setting isCanceled as well stops
                // onStop from scheduling an automatic resume.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView boton_siguiente = (ImageView)findViewById(R.id.right);
        boton_siguiente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags are set so this timer stops and stays stopped. Unlike
                // onCountdownFinish, this screen is not finished and stays on the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String txt_next = getResources().getString(R.string.pausa);
                    String txtNextEjercicio = ejercicioNext;
                    String textPhraseTotal = txt_next + txtNextEjercicio;
                    ttsManager.initQueue(textPhraseTotal);
                }
                Intent pause = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
            }
        });

        ImageView boton_cerrar = (ImageView)findViewById(R.id.buttonClose);
        boton_cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unlike the left button, only isPaused is set here. onStop needs both flags clear
                // to schedule a resume, so the countdown still does not restart on return from the
                // background.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView boton_compartir = (ImageView)findViewById(R.id.buttonShare);
        boton_compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //----------------------------------Reloj y Barra progresiva----------------------------------

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //Rotate the progress bar by 180 degrees.
        progressBar.setRotation(180);
        //Resolve the timer text view by its id.
        textView = (TextView) findViewById(R.id.timer);

        // Created before onStart, whose performClick on the continue button may use it to speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives a starting value of 35000 ms.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Worked example: with duration 35 the divisor is 350, so 35000 ms gives 100,
                    // 17500 ms gives 50 and anything below 350 ms gives 0. The bar counts down as
                    // a percentage of the full time.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, with no user action needed.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading on close keeps a fresh interstitial ready for the next time the exit dialog
        // shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // Loads the first interstitial. It is requested for subscribers too, but only
        // non-subscribers have it shown.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes through the continue button's own handler so the same flag reset, timer rebuild
        // and spoken cue apply. On the first start the flag is false and nothing extra happens.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one the
        // user paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so the back key opens the exit dialog instead
        // of closing the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown timer reaches zero. It resets the bar and plays the whistle if pito is
     * on. It announces the pause phrase plus the next exercise if voz is on. It then opens Pause_2
     * without a transition animation and finishes so this screen is not returned to.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String txt_fin_ejercicio = getResources().getString(R.string.pausa);
            String txtNextEjercicio = ejercicioNext;
            String textPhraseTotal = txt_fin_ejercicio + txtNextEjercicio;
            ttsManager.initQueue(textPhraseTotal);
        }

        Intent pause = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(pause);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Ad request for the bottom banner. Its listener callbacks are empty, so the load results
     * change nothing here.
     */
    private void setUpBottomBanner() {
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
        // Forwards lifecycle events to the banner so it pauses, resumes and is released together
        // with the screen.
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
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance both creates and shows the exit dialog, and callers keep no reference
     * to it. Its close and continue buttons only dismiss it and leave isPaused true, so the
     * countdown stays stopped until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina (Context context){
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
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens Clase13ActivityEntreno22; this screen is then finished below.
                    startActivity(new Intent(getApplicationContext(),
                            Clase13ActivityEntreno22.class));

                    // The interstitial is shown only when the monthly flag is false. When that
                    // flag is true, no ad is shown, whatever the other flags hold.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        // Show the ad.
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish keeps onStop from marking the countdown for
                    // resume.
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
}
