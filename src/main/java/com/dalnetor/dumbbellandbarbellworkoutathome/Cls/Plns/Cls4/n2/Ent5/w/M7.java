/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, cover image
 * and an animated GIF, counts down 45 seconds on a progress bar and a seconds label, and then
 * moves on to the next exercise screen, P8. Setting isPaused or isCanceled makes the next tick
 * cancel the timer, while timeRemaining keeps the value from the last tick; the start button and
 * onStart build a new timer from that value. The prev, next, close, info and share actions all
 * stop the count first, and prev and next open P7 or P8 and finish this screen. Spoken cues and
 * the whistle follow the default preferences "voz" and "pito", and ads depend on the monthly
 * subscription flag stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It is multiplied by 1000 for the timer's total in milliseconds
     * and by 10 as the progress divisor.
     */
    private int duration;
    /**
     * Created near the end of onCreate, after the listeners are registered. That order works
     * because the listeners only use it when clicked.
     */
    private TTSManager ttsManager = null;
    /**
     * Name of the following exercise, spoken before the screen moves to P8.
     */
    String ejercicioNext;

    //Bandera que determina si el contador esta pausado
    private boolean isPaused = false;
    //Bandera que determina que se cancele el contador
    private boolean isCanceled = false;

    //Lleva el tiempo restante cuando se pausa el contador
    private long timeRemaining = 0;
    /**
     * The timer that is currently ticking. The start button replaces it and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running count, so that onStart resumes only that count and
     * not one the user paused.
     */
    private boolean resumeOnStart = false;

    //Admob Test Device id
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Default preferences, read for the "voz" (voice) and "pito" (whistle) switches. Subscription
     * flags live in PREF_FILE instead.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE through the application context in mode 0, which is private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        return getPreferenceObject().getBoolean(pref_key, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    private GifImageView gifImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Locks the screen to portrait so that a rotation does not recreate the activity and
        // restart the 45-second timer.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoEjercicio = findViewById(R.id.buttonInfoClases);
        // The info icon freezes the GIF and pauses the count before opening the info dialog.
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(M7.this);

            }


        });

        // Fixed data for this exercise: the title and description come from resources, the GIF
        // from assets, and a video id that is passed to the detail screen.
        ejercicioName = this.getResources().getString(R.string.z102);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        //Para el siguiente ejercicio
        ejercicioNext = this.getResources().getString(R.string.z37);

        //Caratula
        ImageView image = this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //Nombre ejercicio
        TextView e = this.findViewById(R.id.titulo);
        e.setText(ejercicioName);


        //Gif ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory as a byte array, then hands it to the view and
            // starts the animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        // These final copies capture the values set above for the detail-screen listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;



        //Boton informacion ejercicio
        ImageView imgbutton = findViewById(R.id.ejer7);
        imgbutton.setImageResource(R.drawable.ic_tool_8);

        LinearLayout l = findViewById(R.id.info);
        // Tapping the info area pauses the count and sends the title, description, GIF name and
        // video id to DetailActCls under the keys it reads.
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent goToClase = new Intent(M7.this, DetailActCls.class);
                goToClase.putExtra("titulo", titu);
                goToClase.putExtra("desc", des);
                goToClase.putExtra("gif", gifName);
                goToClase.putExtra("video", videoId);
                startActivity(goToClase);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a 45-second exercise.
        duration = Integer.parseInt("45");

        //Initialize Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check local value to decide if view should show or not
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

        //Evento boton Inciar empezar
        ImageView startButton = findViewById(R.id.continuar);
        // Resumes the count from timeRemaining. It is also triggered programmatically from onStart
        // after an interruption.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Continuar con el tiempo
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining is written only by ticks, so the new timer starts from the last
                // tick value, or from 0 if no tick has recorded one.
                final long till = timeRemaining;

                //CountDownTimer with pause and resume function
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer((till), 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer stops at its next tick, within 100 ms.
                        // timeRemaining then keeps the previous tick's value.
                        if (isPaused || isCanceled) {
                            //Si pausamos el countdown se cancela y guardamos el tiempo restante
                            cancel();
                        } else {
                            // Integer division truncates to whole seconds: 12345 ms shows as 12.
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100: 45000 / 450 = 100, and 22500 /
                            // 450 = 50.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues are on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    //Localized instructions
                    String sn_restart = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_restart);
                }

            }
        });

        //Evento boton Pausa
        ImageView pauseButton = findViewById(R.id.pausa);
        // Only raises the flag; the running timer cancels itself on its next tick.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Parar con el tiempo
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //Localized instructions
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView Buttonprev = findViewById(R.id.left);
        Buttonprev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so that the timer stops before this screen is replaced by P7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String notrep = ejercicioName;
                    ttsManager.initQueue(pausa + notrep);
                }
                // Zero transition animations make the exercise screens swap in place. finish
                // removes this one from the back stack.
                Intent j = new Intent(M7.this, P7.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        ImageView Buttonnext = findViewById(R.id.right);
        // Same as prev, but it announces the next exercise and opens P8.
        Buttonnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String notrep = ejercicioNext;
                    ttsManager.initQueue(pausa + notrep);
                }
                Intent j = new Intent(M7.this, P8.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        //Para cerrar ejercicio
        ImageView buttonClose= findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Dismissing the dialog leaves the count paused until
        // the start button is tapped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Shares a plain-text store link through the system chooser after pausing the count.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Show Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Tts init , text to speech intend
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //CountDownTimer with pause and resume function
        final long total = duration * 1000;
        // Uses the same tick logic as the start button's timer. It starts immediately, so the
        // count runs as soon as the screen opens.
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    //Si pausamos el countdown se cancela y guardamos el tiempo restante
                    cancel();
                } else {
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();




            //Preparing interstitial
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
            if (mInterstitialAd.isLoaded()) {
            }

            // Loads a fresh ad after each one is closed, so the next show has one ready.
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
        // The GIF restarts here. A timer paused by onStop resumes; one the user paused stays paused
        // until the start button is tapped.
        gifImageView.startAnimation();
        // Clears the flag before the click, so that a later onStart does not resume again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running count. A count the user paused or cancelled is left as it is and
        // is not resumed by onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately rather than waiting for a tick, while timeRemaining keeps the
            // last tick's value.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the exit dialog instead of leaving, and pauses the count.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Cuando termina el contador vamos al siguiente ejercicio
    private void onCountdownFinish() {
        //Timer
        progressBar.setProgress(0);//set max if want bar to fill
        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Localized instructions
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String notrep = ejercicioNext;
            ttsManager.initQueue(pausa + notrep);
        }
        // When time runs out, the screen always advances to P8, the same target as the next
        // button.
        Intent j = new Intent(this, P8.class);
        startActivity(j);
        overridePendingTransition(0, 0);
        finish();

    }



    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device, then loads it into the banner.
        AdRequest adRequestBottomBanner =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequestBottomBanner);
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
     * Marks the same device id as DEVICE_ID as a test device and starts an asynchronous load.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(request);
    }



    //Ventana emergente para salir del ejercicio
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog with no title and a transparent background. It can be
         * cancelled by touching outside it or pressing back, and the close icon and continue
         * button only dismiss it.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this activity and the activities below it in the same task, then
                    // opens the C4N2E5 screen.
                    finishAffinity(); // cerrar base rutina
                    startActivity(new Intent(getApplicationContext(), C4N2E5.class));
                    // Without the monthly flag the interstitial is shown. With it, the nested
                    // checks only read preferences and no ad appears.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        mInterstitialAd.show();

                    }

                    // Stops the timer at its next tick, so that onCountdownFinish cannot fire
                    // while the app is leaving.
                    isCanceled = true;
                }

        });

            // Continue only dismisses the dialog. The count stays paused until the start button is
            // tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }
}
