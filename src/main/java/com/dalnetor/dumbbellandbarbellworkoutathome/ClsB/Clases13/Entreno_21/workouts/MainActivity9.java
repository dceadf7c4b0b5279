/*
 * Runs one timed exercise screen within a workout sequence. It shows the exercise's animated GIF
 * and a 35-second countdown, with voice prompts and an optional whistle. Each onTick call updates
 * the number and progress bar and records the remaining time; the isPaused and isCanceled flags
 * stop the current timer, and the continue button builds a new one from the recorded time. When
 * the countdown ends or a side arrow is pressed, the screen opens a pause activity and finishes
 * itself. Banner and interstitial ads appear only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {


    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It also scales the progress bar and seeds the first timer.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise that follows; it is spoken before moving on to Pause_10.
     */
    String ejercicioNext;
    //variable para el  tts
    private TTSManager ttsManager = null;
    // preferencias
    private SharedPreferences sharedPref;
    // variabkles pra el count down timer
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as of the last tick that ran while neither flag was set; the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can resume it when the screen
     * is shown again.
     */
    private boolean resumeOnStart = false;
    //banners
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //preferencia para los elmentos subscritos
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own private store (mode 0), separate from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never saved, so a user with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(final String orderId, final boolean val) {
        // commit writes to disk synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(orderId, val).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";
        ejercicioNext = getResources().getString(R.string.barra_m2_17);

        ImageView image = findViewById(R.id.image) ;
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory. If the asset cannot be read, the view stays
        // empty, and the later start and stop calls still run on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){
            // sin gif si el recurso no se puede leer
        }

        // Final copies let the anonymous listener below capture these values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imagen1 = findViewById(R.id.ejer9);
        imagen1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop sees isPaused already set, so resumeOnStart
                // stays false and the user must press continue on return.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        // Obtén una referencia a la preferencia
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duración en segundos
        String seconds = "35";

        // With the value 35, duration is 35 and the timer starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(seconds);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is created and not kept; pausing here stops the countdown at
                // its next tick.
                DialogInfoClase9Entreno14 infoClase = new DialogInfoClase9Entreno14(MainActivity9.this);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden and no ad is
        // requested; the nested biyearly and yearly checks only hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //iniciar el gif
                gifImageView.startAnimation();
                //iniciar la cuenta regresiva
                isPaused = false;
                isCanceled = false;
                long Millis = timeRemaining;
                // Any older timer is cancelled so that two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate, but it starts from
                // timeRemaining. If no tick has stored a value yet, it starts from 0.
                countDownTimer = new CountDownTimer(Millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35, progress = millis / 350, so 35000 gives 100, 17500
                            // gives 50, and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer cancels itself the next time it ticks,
                            // leaving timeRemaining at the last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                if (sharedPref.getBoolean("voz", true)) {
                    //voz al continuar
                    String str_ini = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned near the end of onCreate, so this runs against the
                    // instance created there.
                    ttsManager.initQueue(str_ini);

                }

            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //parar el gif
                gifImageView.stopAnimation();

                //anunciar la pausa por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String str_ini = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str_ini);
                }


                //pausar la cuenta regresiva
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself, so onCountdownFinish
                // does not fire after this screen has moved to the pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str_ini = getResources().getString(R.string.pausa);
                    String nombre_ejercicio = ejercicioName;
                    // The prompt string and the exercise name are joined with no separator.
                    String str_comb = str_ini + nombre_ejercicio;
                    ttsManager.initQueue(str_comb);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // A zero animation makes the switch to the pause screen instant; finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str_ini = getResources().getString(R.string.pausa);
                    // Moving forward announces the following exercise and opens Pause_10, which is
                    // the same destination as a finished countdown.
                    String nombre_ejercicio = ejercicioNext;
                    String str_comb = str_ini + nombre_ejercicio;
                    ttsManager.initQueue(str_comb);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. Pausing keeps the countdown
                // stopped while the dialog is open.
                DialogCerrarRutina x = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the workout because the chooser covers the screen.
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });


        // These views must be assigned before the first timer below starts, because its onTick
        // writes to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // iniciar..texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // duration * 1000 is computed in int before widening to long; 35 gives 35000.
        long Millis = duration * 1000;


        countDownTimer = new CountDownTimer(Millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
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
        }.start();


        // Uses the application context and reloads a new ad after each close, so a later show has
        // a fresh ad to display.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
                        });
        // First load; the exit dialog shows this ad only when the monthly flag is false.
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a press on continue reuses its logic: the flags are cleared, any old
            // timer is cancelled, and a new one starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume. One the user had already paused
        // stays paused after the screen is shown again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since no further tick may arrive while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: super is not called, so the activity only closes
        // through the dialog's exit button.
        DialogCerrarRutina x = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the exit confirmation dialog; creating an instance is all it takes to show
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // until the continue button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit returns to the workout's class list before the interstitial is shown.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno21.class);
                    startActivity(intent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the timer cancelled so that a tick arriving before teardown does not
                    // update the screen or trigger onCountdownFinish.
                    isCanceled=true;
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

    /**
     * Runs when the countdown ends without being stopped. It zeroes the bar, then plays the
     * whistle if "pito" is on and speaks the next exercise if "voz" is on (both default to on). It
     * then opens Pause_10 with no animation and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //voz para el siguiente ejercicio
            String str_ini = getResources().getString(R.string.pausa);
            String nombre_ejercicio = ejercicioNext;
            String str_comb = str_ini + nombre_ejercicio;
            ttsManager.initQueue(str_comb);
        }
        startActivity(new Intent(this, Pause_10.class));

        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * sets up bottom banner to load banner ads.
     */
    private void setUpBottomBanner() {
        // The test device id is added to the request builder for the banner ad.
        AdRequest adLayoutRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adLayoutRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the banner so it can pause, resume and release its
        // resources.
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
     * Called once at startup and again after each close, so one ad is loading or ready at a time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
