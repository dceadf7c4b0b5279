/*
 * Runs one timed exercise screen of a workout: it shows the exercise name and an animated GIF read
 * from the app assets, counts down 35 seconds with a text readout and a progress bar, and then
 * opens the next pause screen. The shared flags isPaused and isCanceled drive the flow: every
 * handler that interrupts or leaves the exercise sets them, the running timer checks them on each
 * tick and cancels itself, and the continue button builds a fresh timer from timeRemaining. onStop
 * and onStart use resumeOnStart to halt and restart a countdown that was running when the screen
 * went out of view. Voice prompts and a whistle depend on the default preferences, and ads depend
 * on a stored monthly subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity{

    /**
     * Name of the private preferences file (mode 0) that holds the subscription flags. The voice
     * and whistle settings are read from the default preferences instead, so the two stores are
     * separate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds left on the countdown. Only onTick writes it, and the continue handler reads it
     * to start a new timer from where the last one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so that onStart knows to resume it. It
     * stays false when the user had already paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;



    /**
     * Both helpers reopen the same file on each call instead of caching it, so each read sees the
     * latest commit.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so a later read in this process sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        // Content is fixed for this screen. The name, description, GIF asset name and video id are
        // reused by the detail screen and by the voice prompts.
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

        // Spoken when moving forward, both on the right arrow and when the countdown finishes.
        ejercicioNext = getResources().getString(R.string.man_m3_6);

        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_03);

        TextView titulo2 = (TextView) findViewById(R.id.titulo);
        titulo2.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view. If the asset
            // can't be opened, the exception is swallowed and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo4 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);


        LinearLayout boton7 = (LinearLayout) findViewById(R.id.info);
        boton7.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            gifImageView.stopAnimation();
            // Setting isPaused makes the running timer cancel itself on its next tick. Because
            // isPaused is already true when onStop runs, the countdown is not resumed on return,
            // and the user must press continue.
            isPaused = true;
            Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
            intent.putExtra("titulo", titulo4);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
          }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds. It also scales the progress bar: the value is
        // millisUntilFinished / (duration*10), so 35000 ms gives 100 and 17500 ms gives 50.
        String num1 = "35";
        duration = Integer.parseInt(num1);

        //Boton informacion sobre ejercicios
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object is the whole action here; the listener keeps no
                // reference to it.
                DialogInfoWeider cdd = new DialogInfoWeider(MainActivity7.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden and no ad
        // is requested, otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        //continuar ejercicio
        ImageView sikey = (ImageView) findViewById(R.id.continuar);
        sikey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears both flags before the new timer exists, so its first tick is not treated
                // as paused.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                long time = timeRemaining;
                // Cancels any timer still held so that two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms and starts from the last value a tick stored. If it ends, it
                // goes through the same finish path as the first timer.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        //pausar ejercicio
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops on its next tick, and timeRemaining keeps
        // the last value for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //Aqui cuando detenemos el entreno.

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }

                isPaused = true;
            }
        });

        //activity anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled as well as isPaused is set because this activity finishes below, and
                // the timer must not reach onCountdownFinish and open another screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech1 = getResources().getString(R.string.pausa);
                    String textToSpeech2 = ejercicioName;
                    // The prompt name is joined directly after the pause text with no separator.
                    ttsManager.initQueue(textToSpeech1 + textToSpeech2);
                }


                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 and 0 switches to the pause screen without a transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //activity siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //Aqui cuando avanzamos el entreno.

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech1 = getResources().getString(R.string.pausa);
                    String textToSpeech2 = ejercicioNext;
                    ttsManager.initQueue(textToSpeech1 + textToSpeech2);
                }

                // The right arrow goes to the same pause screen that onCountdownFinish opens, so
                // skipping and finishing lead to the same place.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Cuadro de dialogo Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor. Pausing here means that choosing
                // continue in the dialog only closes it, and the countdown stays paused until the
                // continue button on the screen is pressed.
                DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Boton compartir en redes sociales
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser.
                final String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar); // initiate the progress bar
        // Rotating the bar by 180 degrees makes it appear to drain in the opposite direction as
        // the value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created after the click handlers are set but before any of them can
        // run, since clicks arrive only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds becomes 35000 ms, and the first timer starts at once when the screen is
        // created.
        long time = duration*1000;
        countDownTimer = new CountDownTimer(time, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled){
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }

            }

            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

        // Request Interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads the ad after each close, so a fresh one is ready for the next
        // show() call.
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
        // The GIF restarts on every return to view, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining and speak the
            // resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. A paused or cancelled
        // one stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Unlike the button handlers, this cancels at once instead of waiting for the next
            // tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * super is not called, so the back key never closes the screen directly; it opens the
     * close-routine dialog instead.
     */
    @Override
    public void onBackPressed() {
        //blocks back button
    DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when a timer runs out without being cancelled. Resets the bar, plays the whistle and
     * speaks the next exercise when those settings are on (both default to true), then replaces
     * this screen with the next pause screen.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeech1 = getResources().getString(R.string.pausa);
            String textToSpeech2 = ejercicioNext;
            ttsManager.initQueue(textToSpeech1 + textToSpeech2);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The ad listener callbacks are empty, so the banner has no load or close handling.
     */
    private void setUpBottomBanner() {
        AdRequest ad = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(ad);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner so it pauses, resumes and is released with the
     * screen.
     */
    public void onResume() {
        super.onResume();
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
     * Builds a new request each time and loads it into the single interstitial held in
     * mInterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Ventana emergente de cerrar la rutina

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable(true) lets a tap outside or the back key dismiss it, like the close
            // icon and the continue button.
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

                    // Opens the workout's exercise list before this screen finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno4.class);
                    startActivity(intent);

                    // Only the monthly flag decides here: when it is false the interstitial is
                    // shown, otherwise no ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // This activity is finished below. Setting the flag makes the running timer
                    // cancel on its next tick, so it does not go on to open Pause_8.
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

}
