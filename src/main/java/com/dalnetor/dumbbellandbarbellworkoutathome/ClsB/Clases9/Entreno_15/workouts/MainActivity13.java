/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF and title, counts down 35
 * seconds with a text readout and a progress bar, and then moves on to the next pause screen. The
 * running state lives in the shared fields isPaused, isCanceled and timeRemaining. Button handlers
 * and lifecycle callbacks set these flags, and the CountDownTimer's onTick reads them and cancels
 * itself. The continuar button makes a new timer from timeRemaining, and onStart reuses that
 * button to resume after the activity was stopped. Subscription flags read from a private
 * preference file decide whether the bottom banner is loaded and whether the interstitial is shown
 * when leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; it also sets the scale of the progress bar.
     */
    private int duration;



    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set by every control that stops or leaves the screen; a running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so the timer stops and onStop does not arrange a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by onTick; the continuar button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only a countdown
     * that the system interrupted and not one the user paused.
     */
    private boolean resumeOnStart = false;


    //comprobar suscripcion

    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags are visible only to this app.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, which counts as not subscribed and keeps the
     * ads on.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //comprobar suscripcion

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);







        //variables
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";
        // Set to the same string resource as the name; it is spoken when moving on to the next
        // screen.
        ejercicioNext = getResources().getString(R.string.man_m8_1);
        //variables


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the assets folder into memory as bytes; if the read throws an
            // IOException, the view is left without an animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        //info ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The handler uses the final copies captured above. It pauses before opening the
                // detail screen, so the countdown stays stopped after the user returns, until
                // continuar is pressed.
                Intent i = new Intent(MainActivity13.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        //info ejercicio




        //sharePref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 35 seconds even though the default preferences are loaded just
        // above; sharedPref is used later only for the "voz" and "pito" switches.
        String durationStr = "35";
        duration =  Integer.parseInt(durationStr);
        //sharedPref

        //dialog info clases
        ImageView dialogInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        dialogInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity13.this);
            }
        });
        //dialog info clases

        //ocultar banner de suscripcion
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: if it is true the banner is hidden, and the
        // nested checks set the same GONE state; otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        //ocultar banner de suscripcion


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                // Cancelling any existing timer first stops two timers from ticking at once and
                // updating the same views.
                long millisFuture = timeRemaining; // Tiempo restante cuando se pausó
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisFuture, 100) {
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(l / 1000));
                            // Gives the remaining time as a percentage. For example, with duration
                            // 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int onePercentTimeInMillis = (int) (l / (duration * 10));
                            progressBar.setProgress(onePercentTimeInMillis);
                            timeRemaining = l; // Guarda el tiempo restante en milisegundos
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // The "voz" preference defaults to true, so spoken cues play unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {//emula el resultado del switch
                    String lang = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(lang);}
            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {//emula el resultado del switch
                    String lang = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(lang);}
                // Only the flag is set here; the timer stops on its next tick, within about 100
                // ms, and timeRemaining keeps the last ticked value.
                isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer cancels itself and onStop does not schedule a
                // resume after finish().
                isPaused=true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {//emula el resultado del switch
                    String lang = getResources().getString(R.string.pausa);
                    String pausaLang = ejercicioName;
                    ttsManager.initQueue(lang+pausaLang);}

                // The previous-exercise control goes to Pause_13. overridePendingTransition(0, 0)
                // removes the transition animation, and finish() takes this screen off the back
                // stack.
                Intent i = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {//emula el resultado del switch
                    String lang = getResources().getString(R.string.pausa);
                    String pausaLang = ejercicioNext;
                    ttsManager.initQueue(lang+pausaLang);}

                // The next-exercise control goes to Pause_14, which is the same target the
                // countdown reaches when it ends.
                Intent i = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //cerrar rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only asks; the countdown is paused here and stays paused if the
                // dialog is dismissed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        //cerrar rutina


        //compartir actividades
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        //compartir actividades






        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees reverses the direction it shrinks as the progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // For example, 35 seconds becomes 35000 ms, and the timer ticks every 100 ms.
        long millisInFuture = duration * 1000; // Convierte segundos a milisegundos




        // The first timer starts as soon as the screen is created; after a pause, continuar makes
        // a new timer with the same tick logic.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(l / 1000));
                    int onePercentTimeInMillis = (int) (l / (duration * 10));
                    progressBar.setProgress(onePercentTimeInMillis);
                    timeRemaining = l;
                }
            }



            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //ads






        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // A listener reloads the interstitial each time it is closed, so a fresh ad is ready for
        // the next show().
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        //ads


        requestNewInterstitial();




    }




    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clicking continuar in code starts a new timer from timeRemaining and restarts the GIF,
        // so resuming uses the same path as the button.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Runs only if the countdown was active; the remaining time stays in timeRemaining until
        // onStart resumes it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave at once: it opens the close-routine dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }




    /**
     * Called from onFinish of either timer. It empties the bar, plays the whistle and speaks the
     * next exercise depending on the "pito" and "voz" switches (both default true), then replaces
     * this screen with Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {//emula el resultado del switch
            String lang = getResources().getString(R.string.pausa);
            String contLang = ejercicioNext;
            ttsManager.initQueue(lang+contLang);}

        //Creating an Intent
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }



    /**
     * Building an instance shows the dialog straight away; the instance itself is not kept.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving returns to the routine's class screen and marks the countdown as canceled
            // before this activity finishes.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));
                   //anuncios

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                   //anuncios
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }


            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown resumes only when the
                    // on-screen continuar is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // mBottomBanner is assigned in onCreate even when it is hidden, so it is not null here.
        // The banner is resumed, paused and destroyed in step with the activity.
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
     * Called once from onCreate and again from the interstitial's onAdClosed, so a new ad is
     * loaded after each one is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }









}
