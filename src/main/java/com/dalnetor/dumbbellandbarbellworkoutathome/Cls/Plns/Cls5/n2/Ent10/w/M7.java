/*
 * Runs one timed exercise screen in a fixed workout sequence: it shows the exercise's animated GIF
 * and title, counts down a 20-second set, and then moves to the next screen. Tick handlers redraw
 * the seconds label and progress bar only while isPaused and isCanceled are both false, and
 * otherwise cancel their own timer, so every button that pauses, leaves or opens a dialog stops
 * the countdown just by setting those flags. Continue builds a new timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to restart a running set after the screen comes back. A banner
 * and an interstitial ad load unless the stored subscription flags say otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * TABATA Class
 */
public class M7 extends AppCompatActivity {

    /**
     * Name of the private preference file holding subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Looks up the flag stored under a subscription id and returns false when that id was never
     * saved.
     */
    public boolean getSubscribeItemValueFromPref(String subId) {
        return getPreferenceObject().getBoolean(subId, false);
    }
    /**
     * Uses commit(), so the flag is written synchronously before this returns.
     */
    public void saveSubscribeItemValueToPref(String subId, boolean value) {
        getPreferenceEditObject().putBoolean(subId, value).commit();
    }

    /**
     * Set length in seconds, parsed from the literal 20 in onCreate; the timers use 20 * 1000 =
     * 20000 ms, and the progress maths divides by duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * The two flags are read on every tick: either one being true makes the running timer cancel
     * itself at its next tick, leaving timeRemaining at the last value it drew.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last drawn tick; Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running set is interrupted, so that onStart can press Continue once and
     * resume it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // Enlace a Info Info Clase ////////////////////////////////////////
        ImageView btn_info = (ImageView) findViewById(R.id.buttonInfoClases);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused before the info dialog is built means the
                // countdown halts at its next tick and stays halted until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno10 dialogInfoClases5Nivel2Entreno10 = new DialogInfoClases5Nivel2Entreno10(M7.this);
            }
        });


        // Valores de la vista /////////////////////////////////////////
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // The GIF name is an asset path read by getAssets().open further down, not a drawable
        // resource.
        ejercicioGif = "z102.gif";// Todos los GIF estan en Assets
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // For Gif we will tell where from the file will be loaded
        try {
            // The whole asset is read into a byte array for the GIF view; if the asset cannot be
            // opened, the exception is swallowed and the view simply shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Variables para la siguiente actividad
        final String titulo = ejercicioName;
        // Final copies let the anonymous click listener below capture the exercise data as the
        // extras for the detail screen.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Imagenes de las mancuernas ///////////////////////////////////
        ImageView pesa = (ImageView) findViewById(R.id.ejer7);
        pesa.setImageResource(R.drawable.ic_tool_8);

        // Enlace a onclick del layout info /////////////////////////////////////////////
        LinearLayout infoejerc = (LinearLayout) findViewById(R.id.info);
        infoejerc.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                gifImageView.stopAnimation(); // PAUSE EL EJERCICIO ACTUAL
                isPaused = true;

                // Paso los extras (Datos del ejercicio) a la siguiente actividad
                Intent intent = new Intent(M7.this, DetailActCls.class);
                // Extra keys "titulo", "desc", "gif" and "video" are what the detail activity
                // receives. Its screen opens on top of this one, which stays paused underneath.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        // Shared Preferences //////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        /// Duracion de ejercicio /////////////
        duration = Integer.parseInt("20");

        // Subscripciones N 3 //////////////////////////////////
        // Billing NOTIFICATION BAR ELIMINATE
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        ////// Si compra mensual ////////////////////////////
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is set, and the biyearly and yearly
            // checks only run inside that branch. With the monthly flag unset, the banner is
            // loaded whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);

            // Si compra bianual
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                // Si compra anual
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else //// si no va ninguna subs va al oncreate de bottom banner //////////////////////
        setUpBottomBanner();



        // Click event for button Continue ///////
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue clears both flags and replaces any existing timer, running or already
        // self-cancelled, with a fresh one. The old one is cancelled first, so two timers never
        // write to the same views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false; // PLAY EL EJERCICIO ACTUAL
                isCanceled = false;

                // A new timer is created after the earlier one is cancelled.
                long remaining = timeRemaining;
                // Cancelling here stops the earlier timer if Continue is pressed while it is still
                // running. Its last stored timeRemaining is what seeds the replacement.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is scaled so a full set reads 100. With duration 20 the
                            // divisor is 200 ms, so 20000 ms gives 100, 10000 ms gives 50, and 199
                            // ms gives 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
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

                // VOZ DE LA APP ////////////////////
                if (sharedPref.getBoolean("voz", true)) {
                    // The "voz" preference defaults to true, so the spoken cue plays unless the
                    // user has turned voice off. ttsManager is created later in onCreate, but it
                    // already exists by the time any click can run.
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }
            }
        });


        //// ENLACE A PAUSE //////////
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only stops the GIF and sets isPaused. The timer then cancels itself on its next
        // tick, about 100 ms later at most, keeping timeRemaining for Continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });


        //// ENLACE A BACK //////////
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ANULA LA CUENTA ///
                isPaused = true;
                // Setting isCanceled as well as isPaused guarantees the timer's next tick cancels
                // it, even if this activity has not finished yet.
                isCanceled = true;
                // Queue /////////////////////////////////////
                if (sharedPref.getBoolean("voz", true)) {
                    String etiqueta = ejercicioName;
                    String pause = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pause + etiqueta);
                }
                // Back goes to the previous exercise screen with no transition animation and
                // finishes this one, so it does not remain on the back stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //// ENLACE A NEXT //////////
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ANULA LA CUENTA ///
                isPaused = true;
                isCanceled = true;
                // Queue /////////////////////////////////////
                if (sharedPref.getBoolean("voz", true)) {
                    String etiqueta = ejercicioNext;
                    String pause = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pause + etiqueta);
                }
                // Next goes to the same screen as a finished countdown, announcing "pausa"
                // followed by the next exercise's name.
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Layout DialogCerrarRutina ///////////////////
        ImageView dialogCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        dialogCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog is shown first and then the exercise is paused. Its Continue
                // button only dismisses the dialog, so the user must press the screen's Continue
                // to resume the countdown.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Compartir //////////////////////////////////
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Sharing pauses the set because the chooser covers this screen. The text shared
                // is a fixed store link.
                gifImageView.stopAnimation(); // PAUSE EL EJERCICIO ACTUAL
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(
                        sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the falling progress values set by the tick handlers
        // are drawn from the reverse end of the default bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager has to be initialised here, before any listener or onCountdownFinish can
        // call initQueue on it.
        ttsManager.init(this);


        // The first countdown starts as soon as onCreate runs, covering the full 20000 ms with 100
        // ms ticks. Its tick and finish logic is the same as the Continue timer's.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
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







        // Interstitial Ad ///////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial unit id comes from a string resource. The ad is only displayed from the
        // close dialog's exit button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Check for ad load, ad is ready to show,
        mInterstitialAd.isLoaded();
        // Set Ad Listener to use the callbacks below,
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After a shown interstitial is closed, another one is requested so the ad is
                // ready for the next exit.
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial while the set runs, so it can already be loaded by the time
        // the user exits.
        requestNewInterstitial();
    }





    @Override
    protected void onStart() {
        super.onStart();
        // Start the gifImageView to really animate the Gif
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume runs once per stop. performClick
        // routes through the Continue listener, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a set that is actually running gets marked for resume. A set the user had paused or
        // left stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop the gifImageView from being animated
        gifImageView.stopAnimation();
    }


    // boton de back ///////////////////
    @Override
    public void onBackPressed() {
        // PAUSE EL EJERCICIO ACTUAL
        new DialogCerrarRutina(M7.this);
        // The system back key opens the same close dialog as the close button instead of leaving
        // directly, and it pauses the set the same way.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // PROXIMA ACTIVIDAD ///
    private void onCountdownFinish() {
        // Called from a timer's onFinish. The bar is zeroed because the last tick may have drawn a
        // value above 0.
        progressBar.setProgress(0);

        // The whistle ("pito") and voice ("voz") settings both default to true when never set, so
        // both cues play unless they have been turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String etiqueta = ejercicioNext;
            String pause = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pause + etiqueta);
        }

        // The finished set leads to the same next screen as the Next button. finish() removes this
        // screen so the back key cannot return to a completed set.
        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }




    ///// BILLING BOTTOM //////////
    private void setUpBottomBanner() {

        //
        // Create an ad request.
        //
        AdRequest adRequest = new AdRequest.Builder()

                // Check the LogCat to get your device ID.
                .addTestDevice(DEVICE_ID)
                .build();

        //
        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            // The listener is attached after loadAd is called, and both callbacks are left empty,
            // so loading the banner has no further effect on this screen.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override

    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, but the null check keeps these lifecycle forwards
        // from failing if a callback runs without it.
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
     * Builds a fresh request and loads it into the same interstitial object. It is called once
     * from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * An inner class, so its button handlers can start activities, read subscription flags, show
     * the interstitial and finish this activity directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so a tap outside or the back key dismisses it just like
            // the close and continue buttons, leaving the set paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            findViewsById(dialog);
        }

        /**
         * The dialog's views are looked up by id and wired, and then the dialog is shown last.
         */
        private void findViewsById(final Dialog dialog) {

            ImageView mBtnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mBtnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mBtnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mBtnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the workout overview screen, then shows the interstitial when the
                    // monthly flag is unset. With that flag set, the nested checks below do
                    // nothing.
                    startActivity(new Intent(getApplicationContext(), C5N2E10.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish(), so a timer still running stops at its
                    // next tick instead of reaching onCountdownFinish and opening the next
                    // exercise.
                    isCanceled = true; // ANULA LA CUENTA ///
                    dialog.dismiss();
                    finish();
                }
            });

            // The dialog's Continue only closes it. It does not restart the countdown or the GIF.
            mBtnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
