/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's animated GIF, a
 * 45-second countdown with a progress bar, and optional spoken cues. When the countdown ends or
 * the forward button is pressed, it opens P2. The countdown is paused by raising isPaused or
 * isCanceled, which makes the running timer cancel itself on its next tick. Resuming builds a new
 * timer from the last remaining time saved in timeRemaining. Subscription flags kept in a private
 * preference file decide whether the banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Set in onCreate and used by almost every handler and by onStart and onStop, so onCreate must
     * run first.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * When either this flag or isCanceled is true, the next timer tick cancels the timer instead
     * of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last millisecond value a tick showed. The continue button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * The countdown length in seconds. It sets the first timer's length and the divisor that turns
     * milliseconds into progress.
     */
    private int duration;

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The file that holds the subscription booleans. It is separate from the default preferences
     * that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    //reading subscribe item status from preference on needed places
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, which counts as not subscribed and keeps ads
        // on.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk at once and blocks until done. Its boolean result is not used.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation never recreates the activity and restarts
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the animation, and the timer cancels itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(M1.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView tv_title = findViewById(R.id.titulo);
        tv_title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because GifImageView takes a byte array. If the
        // asset can't be read, the view stays blank and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView tool_1 = findViewById(R.id.ejer1);
        tool_1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the title, description, GIF asset name and video id to the detail screen
                // under the keys it reads.
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo",titleText);
                i.putExtra("desc",descText);
                i.putExtra("gif",gifName);
                i.putExtra("video",videoId);
                startActivity(i);
            }
        });










        // The default preferences hold the "voz" (voice) and "pito" (whistle) switches. Both count
        // as on when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Duración de la cuenta regresiva en segundos
        duration = Integer.parseInt("45");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. In every other case the banner
        // ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Create the bottom banner ad.
            setUpBottomBanner();

        }


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resumes from the saved remaining time. Both flags must be cleared first, or the
                // new timer would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo CountDownTimer con la duración restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns remaining time into a percentage. With duration 45 the divisor
                            // is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();


                if (sharedPref.getBoolean("voz", true)) {

                    String d1 = M1.this.getResources().getString(R.string.sn_weiter);
                    String d = d1;
                    // ttsManager is created later in onCreate, but clicks are only handled after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(d);

                }

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String d1 = M1.this.getResources().getString(R.string.sn_pause);

                    String d = d1;
                    ttsManager.initQueue(d);

                }

                // The timer stops within about 100 ms, when its next tick sees this flag.
                isPaused = true;

            }
        });


        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the confirm-exit dialog. The countdown is paused while the dialog is open
                // and resumes only through the continue button.
                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonForward = findViewById(R.id.right);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself on its next tick, so
                // this activity's countdown never reaches onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String d1 = M1.this.getResources().getString(R.string.pausa);
                    String d2 = ejercicioNext;

                    // The pause phrase is joined directly to the next exercise's name and spoken
                    // as one cue.
                    String d = d1 + d2;
                    ttsManager.initQueue(d);

                }

                // Unlike onCountdownFinish, this path does not call finish, so this activity stays
                // in the back stack.
                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                overridePendingTransition(0,0);

            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });



        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);

        // Obtener una referencia al TextView
        textView = findViewById(R.id.timer);


        // inicializar el control de voz
        ttsManager = new TTSManager();
        // Set up before the first timer starts so that voice handlers and onCountdownFinish find
        // an initialized manager.
        ttsManager.init(this);


        // Iniciar la cuenta regresiva
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();





        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The returned value is discarded. The ad is loaded by requestNewInterstitial below.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                // Loads the next ad as soon as one closes, so another is ready for the next exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();





    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the screen, even when the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continue logic: a new timer from timeRemaining, plus
            // the resume voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. A countdown the user
        // had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer directly rather than waiting for the next tick, because ticks may
            // not arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave at once. It asks for confirmation first and pauses the exercise.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    // Clase personalizada para el cuadro de diálogo
    private class DialogCerrarRutina {

        /**
         * The constructor builds the dialog and shows it right away. The object itself is not
         * kept.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it. The exercise
            // stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss(); // Cerrar el cuadro de diálogo

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closes this activity and the ones below it in the task, then starts C5N3E1
                    // as the new screen.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(),C5N3E1.class);
                    startActivity(i);


                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }


                    // Stops any timer that is still live from acting on its next tick.
                    isCanceled = true;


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
    // Función que se llama al finalizar la cuenta regresiva
    private void onCountdownFinish() {

        // The last tick shows a value at or above 0, so the bar is cleared here explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true)) {

            // The whistle plays first, then the spoken cue is queued.
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {

            String d1 = M1.this.getResources().getString(R.string.pausa);
            String d2 = ejercicioNext;

            String d = d1 + d2;
            ttsManager.initQueue(d);


        }

        Intent i = new Intent(M1.this, P2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Removes this exercise from the back stack, so Back from P2 does not return to a finished
        // countdown.
        finish();

    }

    private void setUpBottomBanner() {
        // Requests from the listed test device get test ads.
        AdRequest adRequestBottom  = new AdRequest.Builder()
                .addTestDevice (DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);

        mBottomBanner.setAdListener(new AdListener() {
            // Empty callbacks. Loading and closing of the banner need no extra handling here.
            public void onAdLoaded() {}
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        // Passes the activity's lifecycle on to the banner, so it pauses, resumes and is released
        // together with the screen.
        if (mBottomBanner!=null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {

        super.onPause();
        if (mBottomBanner!=null) {
            mBottomBanner.pause();
        }


    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mBottomBanner!=null) {
            mBottomBanner.destroy () ;
        }

    }




    /**
     * Called once from onCreate and again after each interstitial closes, so at most one ad
     * request is in use at a time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice (DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
