/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing the
 * upcoming exercise's name and its animated GIF from assets. onCreate wires every control and
 * starts the timer. The listeners, the timer callbacks and the lifecycle methods share isPaused,
 * isCanceled and timeRemaining. Pausing sets isPaused and lets the next tick cancel the timer;
 * resuming builds a new timer from timeRemaining. When the count ends or the right arrow is tapped
 * it opens MainActivity6, while the left arrow opens MainActivity5. Subscription flags in a
 * private preference file decide whether the banner and the exit interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity  {


    /**
     * Rest length in seconds. It also sets the progress-bar divisor (duration*10) used in every
     * tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by any control that stops the countdown; each tick checks it and cancels the running
     * timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen. Continue clears it, and onStop will not schedule an automatic
     * resume while it is true.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick. Continue restarts from this value, so it stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown; onStart consumes it once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;


    // Preference file name.
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode. This file holds the subscription flags, apart from the default
     * preferences that hold the sound switches.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for a key never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_Key) {
        android.content.SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(pref_Key, false);
    }
    /**
     * commit writes synchronously, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String pref_key, boolean pref_Value){
        android.content.SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref_key, pref_Value).commit();
    }


    //AdMob
    private AdView mBottomBanner;
    /**
     * Added to every ad request this class builds, through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /** Intent y Nombre*/
    String ejercicioName;
    /**
     * Spoken when the left arrow is tapped.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

/** EJERCICIOS    --------------------------------------------------  */

        ejercicio0Name = getResources().getString(R.string.man_m1_4);
        // Both names come from the same string resource, so the left and right arrows announce the
        // same exercise.
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

/** NOMBRE DE EJERCICIOS  */
        TextView titulo  = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

/** GIF DE EJERCICIOS  */
        gifImageView =  findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed, the GIF view stays empty and
        // setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

/** NUMERACION DE EJERCICIOS */
        ImageView six =  findViewById(R.id.ejer6);
        six.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the indicator icon solid red, marking this screen's step in the exercise
        // strip.
        six.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

/** IMAGEN DE FITNESS CLASSES */
        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

/** INFORMACION DE EJERCICIOS */
        final String titu = ejercicioName;
        // Copied into final locals so the anonymous listener below can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused freezes the countdown at its next tick. onStop then sees it
                // paused and does not arrange a resume, so on return the user must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this,DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity (intent);
            }
        });

/** ADMOB    ----------------------------------------------------  */

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome here. When it is true the banner is hidden
        // whatever the other flags hold; when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

/** No mostrar AD */            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
                 if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
/** Si mostrar AD */      setUpBottomBanner();
        }

/** CRONOMETRO    -----------------------------------------------  */

        TextView textPausa  =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" sound switches, each read as on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
            // 60 s × 1000 gives 60000 ms for the first timer.
            final long millis = duration * 1000;

/** INFORMACION DE CLASES */
            ImageView clases = findViewById(R.id.buttonInfoClases);
            clases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pauses the countdown before opening the class info dialog. isPaused stays
                    // true afterwards, so the timer restarts only through continue.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    DialogInfoWeider dialog = new DialogInfoWeider(Pause_6.this);
                }
            });
            // The first timer covers the full 60000 ms with a 100 ms step. A pause works by flag:
            // the first tick after isPaused or isCanceled is set cancels it, leaving timeRemaining
            // at the previous tick's value.
            countDownTimer = new CountDownTimer(millis, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Integer division truncates. At 42500 ms left the text shows 42 and
                        // progress is 42500 / 600 = 70, so the bar runs from 100 down toward 0.
                        textView.setText(String.valueOf( millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }
                @Override
                public void onFinish() {
                    // Both switches default to true, so with nothing saved the whistle plays and
                    // the exercise name is queued for speech.
                    if(sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext()); }
                    if(sharedPref.getBoolean("voz", true)) {
                        String ejercicioName = Pause_6.this.ejercicioName;
                        ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity closes this activity and those below it with the same
                        // affinity, so going back from MainActivity6 does not return to this rest
                        // screen.
                        finishAffinity();
                }
            }.start();

/** CERRAR RUTINA   */
            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the exit dialog also stops the countdown, which stays stopped if the
                    // dialog is simply dismissed.
                    DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

/** COMPRATIR RUTINA   */
            ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pauses first because the share chooser covers this screen; the shared
                    // message is fixed plain text.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });

/** BOTON CONTINUAR */
            ImageView weiter = findViewById(R.id.continuar);
            weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Resumes by discarding any old timer and building a new one from
                    // timeRemaining. onStart also triggers this through performClick after a stop,
                    // so the spoken resume cue plays then too.
                    if(sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);}

                    gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the new timer starts writing to timeRemaining. If no tick has run
                // yet, this is 0 and the new timer starts with nothing left.
                long millisRemaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from writing into the same views
                    // and fields.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, only starting from the remaining
                // time. At 30000 ms left the bar resumes at 30000 / 600 = 50.
                countDownTimer = new CountDownTimer(millisRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf( millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_6.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
                }
        });

/** PAUSA */
        ImageView pausa= findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pausing here does not cancel the timer directly; its next tick sees isPaused and
            // cancels itself.
            gifImageView.stopAnimation();
            isPaused = true;
            if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.sn_pause);
            ttsManager.initQueue(pausa);}
        }
    });

/** BOTON IZQUIERDA */
        ImageView left= findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer at its next tick, and onStop will not arrange
                // a resume once finish runs.
                isPaused = true;
                isCanceled = true;

        if(sharedPref.getBoolean("voz", true)) {
            String ejercicioName = ejercicio0Name;
            ttsManager.initQueue(ejercicioName);
        }

        Intent intent = new Intent(Pause_6.this, MainActivity5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish rather than finishAffinity, so earlier activities in the stack remain.
        finish();
            }
        });

/** BOTON DERECHA */
        ImageView right= findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
               String ejercicioName = Pause_6.this.ejercicioName;
                ttsManager.initQueue(ejercicioName);
            }
            Intent intent = new Intent(Pause_6.this, MainActivity6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            }
        });

/** INTERSTITIAL ADS  --------------------------------------  */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(Pause_6.this.getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close lets a later exit show a fresh ad.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

/** GIF -----------------------------------------------*/

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, but resumes the countdown only when onStop paused a
        // running one.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its whole resume path, including the spoken cue
            // when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is recorded for auto-resume; a timer the user already
        // paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of leaving, since super.onBackPressed is never called;
     * the countdown stops meanwhile.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

/** ADMOB ------------------------------------------------*/

    private void requestNewInterstitial() {
        // Each interstitial request carries the test device id, and loadAd starts fetching in the
        // background.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        // Only called for users without the monthly flag. The listener callbacks are left empty.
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
        // Ties the banner to the activity lifecycle. The null checks cover a banner view missing
        // from the layout.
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
     * Builds and shows the exit confirmation entirely in its constructor, so creating an instance
     * is what opens it and callers keep no reference. As an inner class it reaches the activity's
     * preferences, interstitial and flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continue is tapped.
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting starts the class list screen, shows the interstitial to users
                    // without the monthly flag, marks the countdown canceled and finishes this
                    // screen.
                    Intent intent = new Intent(getApplicationContext(),Clase10ActivityEntreno12.class);
                    startActivity(intent);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                     /** Quitar INTERSTITIAL AD */
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        /** Quitar INTERSTITIAL AD */
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            /** Quitar INTERSTITIAL AD */
                            }
                        } }else{
                        mInterstitialAd.show();
                    }
                    // isCanceled also stops onStop from scheduling a resume while this screen
                    // closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses, and resuming the timer still needs
                    // the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
