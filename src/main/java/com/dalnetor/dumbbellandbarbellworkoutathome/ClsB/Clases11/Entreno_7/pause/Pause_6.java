/*
 * Runs a sixty-second rest countdown before a workout exercise, showing the exercise name, an
 * animated GIF read from assets and a picture, then opens the next exercise screen when time runs
 * out. A CountDownTimer ticks every 100 ms, updating the seconds label and progress bar and
 * storing timeRemaining. Buttons, dialogs and lifecycle callbacks share the isPaused and
 * isCanceled flags, and the next tick cancels the timer when either is true. Resuming always
 * builds a fresh timer from timeRemaining. Banner and interstitial ads depend on stored
 * subscription flags, and whistle and voice cues follow the "pito" and "voz" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {


    // INICIO ANUNCIOS
    private AdView mBottomBanner;

    /**
     * Registered as a test device in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Loaded in onCreate and reloaded after each close, it is shown only from the exit dialog when
     * the monthly subscription flag is not stored.
     */
    private InterstitialAd mInterstitialAd;
    // FIN ANUNCIOS

    private GifImageView gifImageView;
    /**
     * Default preferences, read for the "pito" and "voz" booleans with a default of true, so both
     * cues play until they are switched off.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, also the base of the progress divisor used in both onTick
     * methods.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * ejercicio0Name is spoken by the left button and ejercicioName by the right button and on
     * finish; both come from the same string resource in onCreate.
     */
    String ejercicio0Name, ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * Set by every interruption and cleared only by the continuar button; the timer does not stop
     * at once but cancels itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left, right or exit buttons, and checked in the same tick test
     * as isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick, used as the start of the rebuilt timer; it
     * stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;




    //INICIO PARA SUBSCRIPCIONES
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens a private file separate from the default preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String skuItem) {
        // Returns false for any SKU that was never saved.
        return getPreferenceObject().getBoolean(skuItem, false);
    }

    public void saveSubscribeItemValueToPref(String skuItem, boolean purchased) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(skuItem, purchased).commit();

    }
    // FIN PARA SUBSCRIPCIONES

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

//Nombre Ejercicio//
        TextView myTitulo = findViewById(R.id.titulo);
        myTitulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; if the asset cannot be opened the exception is
        // swallowed and the view stays empty.
        try {
            InputStream is = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(is);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Do nothing for now, let element blank
        }

//IMAGEN EJERCICIO//
        ImageView ejer= findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

//Foto Ejercicio//
        ImageView imagen= findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_15);


        // Copies captured by the anonymous listener for the detail screen extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjer = findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before startActivity means onStop sees the countdown as already paused,
                // so it is not resumed on return; the user must press continuar.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });




        // INICIO ANUNCIOS
        //BANNER ---------------------//
        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true, and the nested biyearly and
        // yearly checks only repeat that hiding; whenever the monthly flag is false the banner is
        // loaded whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }
        //BANNER ---------------------//

        // FIN ANUNCIOS
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);



        // ----------------------//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 60 seconds, so durationInMillis below is 60,000.
        duration = Integer.parseInt("60");

        progressBar =  findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts because onFinish and several buttons
        // queue speech.
        ttsManager.init(this);

        // Setup CountDownTimer
        long durationInMillis = (long) duration * 1000L;

        ImageView buttonInfoeClase =  findViewById(R.id.buttonInfoClases);
        buttonInfoeClase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog pauses the countdown like the other interruptions; only
                // continuar restarts it.
                isPaused = true;
                DialogInfoClase15 dialogInfoClase = new DialogInfoClase15(Pause_6.this);
            }
        });


        // The first timer covers the full duration with a 100 ms tick interval and starts right
        // away.
        countDownTimer = new CountDownTimer(durationInMillis, 100L) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 59,950 ms shows "59".
                    textView.setText(String.valueOf(l / 1000L));
                    // Progress is ms / (duration * 10); with 60 seconds the divisor is 600, giving
                    // 100 at 60,000 ms, 50 at 30,000 ms and 0 at the end.
                    int timeLeft = (int) (l / (duration * 10));
                    progressBar.setProgress(timeLeft);


                    timeRemaining = l;
                } else {
                    // Once paused or canceled the timer stops itself here, leaving timeRemaining
                    // at the last running value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Finishing plays the whistle, speaks the next exercise name and opens
                // MainActivity6 with no transition animation.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = ejercicioName;
                    ttsManager.initQueue(textSpeech);

                }
                progressBar.setProgress(0);

                Intent myIntent = new Intent(Pause_6.this,
                        MainActivity6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from the next screen does not return to this rest flow.
                finishAffinity();
            }
        }.start();


        ImageView closeButton =  findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close shows the exit confirmation and pauses the countdown; dismissing that
                // dialog leaves it paused.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown while the chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        ImageView buttonContinuar =  findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A spoken resume cue plays first when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart the timer with the remaining time
                long remainingTime = timeRemaining;
                // Create a new CountDownTimer instance with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress divisor still uses the full duration, so resuming with 25,000 ms
                // left restarts the bar at 41 rather than 100.
                countDownTimer = new CountDownTimer(remainingTime, 100L) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000L));
                            int timeLeft = (int) (l / (duration * 10));
                            progressBar.setProgress(timeLeft);

                            timeRemaining = l; // Update the remaining time
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textSpeech = ejercicioName;
                            ttsManager.initQueue(textSpeech);
                        }
                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(Pause_6.this,
                                MainActivity6.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }

        });

        ImageView buttonPausa =  findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels on its next tick, and
                // timeRemaining holds the value to resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeech);
                }

            }
        });


        ImageView buttonIzq =  findViewById(R.id.left);
        buttonIzq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer stops, then the previous exercise screen
                // opens and only this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = ejercicio0Name;
                    ttsManager.initQueue(textSpeech);
                }
                Intent myIntent = new Intent(Pause_6.this,
                        MainActivity5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonNext =  findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the left button but skips the rest and goes forward to MainActivity6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = ejercicioName;
                    ttsManager.initQueue(textSpeech);
                }
                Intent myIntent = new Intent(Pause_6.this,
                        MainActivity6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


// INICIO ANUNCIOS
        //ANUNCIOS INTERSTICIAL CADA VEZ QUE SE ACTIVA
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial closes a new one is requested so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial request is made as soon as the screen is created.
        requestNewInterstitial();


        //FIN ANUNCIOS INTERSTICIAL//
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animation restarts on every start, including right after onCreate.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once; performClick runs the
        // continuar handler, which also speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit confirmation and pauses the countdown.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // INICIO ANUNCIOS
    //ANUNCIOS INTERSTICIAL CADA VEZ QUE SE ACTIVA

    private void requestNewInterstitial() {
        // Each load builds a new request carrying the test device ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //ANUNCIOS INTERSTICIAL CADA VEZ QUE SE ACTIVA


    //CREACION DE BANNER
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd and both callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    //CREACION DE BANNER


    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity; the null checks guard these calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

// Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // FIN ANUNCIOS



    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // A titleless dialog with a transparent background that Back or an outside tap can
            // also dismiss.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // until continuar is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   // Exiting opens the routine screen, then closes the dialog and finishes this
                   // activity.
                   startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno7.class));

                    // INICIO ANUNCIOS INTERSTICIAL
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // isCanceled stops the timer on its next tick and keeps onStop from marking
                    // the countdown for resume.
                    isCanceled = true;

                    // FIN ANUNCIOS INTERSTICIAL
                   dialog.dismiss();
                   // The dialog is dismissed before finish so it is not left attached to a
                   // finished activity.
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
