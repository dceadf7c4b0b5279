/*
 * Runs one 35-second exercise of a giant-set routine: it shows the exercise name and its looping
 * GIF, counts down on a text label and progress bar, speaks cues and shows or hides ads based on
 * stored subscription flags. The flags isPaused and isCanceled are the only way the countdown is
 * stopped. Each button handler sets them, and the running timer cancels itself on its next tick,
 * leaving the last remaining time in timeRemaining. The continue button then builds a fresh timer
 * from that value. Leaving goes either to Pause_27 or, through a confirmation dialog, back to
 * Clase5ActivityNivel_3, which may show an interstitial first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single timed exercise. Its two timers, handlers and dialog talk to each other only
 * through the fields below.
 */
public class MainActivity27 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It sets the first timer's length and is the divisor in the
     * progress formula, so it must not be zero.
     */
    private int duration;
    /**
     * Set by any handler that halts the exercise. A running timer checks it on each tick and
     * cancels itself instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    /**
     * Only the most recently built timer is kept here. Continue cancels it before replacing it, so
     * two timers never write to the same views.
     */
    private CountDownTimer countDownTimer;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Holds the app's default preferences and is read for the "voz" (voice) and "pito" (whistle)
     * switches. This is a different store from PREF_FILE, which holds only subscription flags.
     */
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every AdRequest built in this class.
     */
    public static final String DEVICE_ID =  "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * An absent key reads as false, so a user with no stored subscription is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeName) {

        return getPreferenceObject().getBoolean(subscribeName, false);
    }



    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String subscribeName,boolean purchaseValue) {

        getPreferenceEditObject().putBoolean(subscribeName, purchaseValue).commit();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation is fixed to portrait, so a rotation does not recreate the activity and
        // restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        ejercicioName = getResources().getString(R.string.man_m8_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_5);
        ejercicioGif = "man_m8_5.gif";
        ejercicioVideo = "LqnD4MgXw-s";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory before it reaches the view. If it cannot be
            // opened or read, the exception is dropped and the screen loads without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        // Detalle Ejercicio
        final String titulo = ejercicioName;
        // These final copies are what the detail listener captures. The intent carries the values
        // as they were when onCreate ran.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout btnDetail = (LinearLayout) findViewById(R.id.info);
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);

                // Pausing here means the exercise does not keep counting while the detail screen
                // covers it. It resumes only when continue is pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity27.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        // Herramientas
        ((ImageView) findViewById(R.id.ejer27)).setImageResource(R.drawable.ic_tool_8);


        //Consultar el valor "boolean" de Ajustes.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //Duración del ejercicio en segundos.
        duration = Integer.parseInt("35");


        ImageView buttonCuenta = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonCuenta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the object is the only call made, and the instance is not kept. The
                // countdown stays paused afterwards.
                new DialogInfoGiantSet(MainActivity27.this);
            }
        });


        // Ocultar o mostrar un anuncio
        mBottomBanner =(AdView)findViewById(R.id.av_bottom_banner);

        // The nested checks hide the banner if any one of the monthly, biyearly or yearly flags is
        // true. The banner is loaded only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }



        //continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Continue works even if the timer was never paused. In that case the running
                // timer is cancelled and a new one starts from the last ticked value.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // timeRemaining holds the millisecond count from the previous timer's last active
                // tick. The new timer therefore resumes close to where the display stopped, not at
                // the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Pause and cancel are polled every 100 ms tick rather than cancelling
                        // the timer directly.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                        String millis = String.valueOf(millisUntilFinished / 1000);
                        textView.setText(millis);
                        // Maps the remaining time onto a 100-to-0 scale. With duration 35 the
                        // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }


                };
                countDownTimer.start();

                // Voice cues default to on when "voz" has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });


        //pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Only the flag changes here. The timer stops itself on its next tick, and
                // timeRemaining keeps the value written by the last tick before it.
                isPaused = true;

            }
        });


        //ir a la pausa
        ImageView buttonApagar = (ImageView) findViewById(R.id.left);
        buttonApagar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Both flags are set so the current timer stops at its next tick, and stays
                // stopped until finish() tears the activity down.
                isPaused = true;
                isCanceled  = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    // The spoken text is the pause prompt with the exercise name appended
                    // directly.
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(MainActivity27.this, Pause_27.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);


        //cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The dialog builds and shows itself in its constructor, so the local reference is
                // not used further.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity27.this);

                gifImageView.stopAnimation();

                // Pausing while the dialog is open means that dismissing it, by X or continue,
                // leaves the countdown halted until the screen's continue button is pressed.
                isPaused = true;

            }
        });


        //compartir
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Shares the app's store page as plain text through the system chooser.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // Barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls toward 0 the filled part shrinks
        // from the opposite end.
        progressBar.setRotation(180);


        //Texto
        textView = (TextView) findViewById(R.id.timer);

        // Text to speech
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity27.this);


        // Tiempo
        long durationMs = duration * 1000;
        // This first timer is started only after progressBar, textView and ttsManager are assigned
        // above. Its ticks and finish callback use all three.
        countDownTimer = new CountDownTimer(durationMs, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    String millis = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(millis);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }


        };
        countDownTimer.start();



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading on close means an ad is requested again after each one is dismissed, ready for
        // the next exit.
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

        // Only the animation restarts on return to the screen. The timer stays in whatever state
        // the flags left it.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It pauses and asks for confirmation through the same
        // dialog as the close button.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity27.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * A confirmation dialog whose whole lifecycle runs inside its constructor: it builds, wires
     * and shows itself.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            //Remove title bar
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a touch outside or the back key dismiss it, just like the X
            // button, without leaving the exercise.
            dialog.setCancelable(true);

            // Fondo transparente y layout del diálogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonX = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The routine screen is started before the interstitial is shown and before
                    // this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));


                    // Sin suscripción se muestra el anuncio intersticial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {

                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {

                            } else {
                                // The interstitial is shown only when none of the three
                                // subscription flags is true, matching the banner rule in
                                // onCreate.
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Setting the flag stops any running timer from updating views while the
                    // activity finishes.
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


    /**
     * Runs when a timer completes without being cancelled. It resets the bar to 0, shows the end
     * text, stops the GIF and plays the enabled cues.
     */
    private void onCountdownFinish() {

        // Set to 0 to be complete
        progressBar.setProgress(0);

        // Completed countdown
        textView.setText(R.string.end);

        gifImageView.stopAnimation();


        //Pito
        if (sharedPref.getBoolean("pito", true)){
            // The whistle, like the voice, defaults to on when "pito" has never been set.
            SoundPool.playWhistle(
                    getApplicationContext());
        }


        //Voz
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }


    }


    /**
     * Each call builds a new request and loads it into the single interstitial instance kept by
     * this activity.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only from onCreate, and only when no subscription flag is true, so subscribed users
     * never load a banner.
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
        // The null checks match the banner field, which is only assigned in onCreate.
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
        // The timer is always assigned in onCreate, so it is non-null here. Cancelling it stops
        // ticks from reaching the views of a destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
