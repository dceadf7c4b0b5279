/*
 * Runs a 60-second rest countdown before one exercise, showing that exercise's name, GIF, a
 * draining progress bar and the seconds left. When the countdown ends, it optionally whistles and
 * speaks the exercise name, based on the "pito" and "voz" settings, then opens MainActivity10 and
 * clears the task. The buttons share the isPaused and isCanceled flags with the timer: onTick
 * cancels the timer once either flag is set, and continue builds a new timer from timeRemaining.
 * onStop and onStart pass resumeOnStart between them so a countdown interrupted by leaving the
 * screen restarts on return. Ads are loaded unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * These are filled in onCreate: the previous exercise's name (spoken when going back), the
     * current name, its description, its GIF asset name and the video id passed to the detail
     * screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * This file holds the subscription flags. It is separate from the default preferences in
     * sharedPref, which hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //-----Admob-----
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored flag is treated as unsubscribed
        // and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Measured in seconds. It sets the timer length and also scales the progress bar.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * onTick polls both flags: isPaused stops the countdown, and isCanceled is also set when
     * leaving the screen, so onStop does not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * This is updated only while the timer runs, so after a pause it holds the last remaining time
     * that the resumed timer starts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart continues it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloquear orientacion de pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m6_3);             //Ejercicio anterior
        ejercicioName = getResources().getString(R.string.man_m7_1);              //Nombre de Ejercicio actual
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);         //Descripcion de Ejercicio actual
        ejercicioGif = "man_m7_1.gif";                                    //Nombre del gif del ejercicio actual
        ejercicioVideo = "yqgVG9zGJmY";                                //Video id youtube del ejercicio actual

        //----TITULO DEL EJERCICIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //----IMAGEN DEMO
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // If the asset is missing, the IOException is dropped and the demo view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colours with red.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //----IMAGEN OPCIONAL
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_14);

        //------------INFO BUTTON--------------------------------------------------------------------
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        // Opening the details stops the GIF and pauses the timer. Because isPaused is already true
        // when onStop runs, resumeOnStart stays false, and the user has to press continue after
        // coming back.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //AdmobBottomBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Now; We shall have to check if the user has not already purchased
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            // Only the monthly flag decides here: when it is true the banner is hidden, and
            // otherwise the banner is loaded.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //We show the Banner here
            setUpBottomBanner();
        }

        //Texto de Pausa
        final TextView textoPausa01 = (TextView) findViewById(R.id.textPausa);
        textoPausa01.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds of rest.
        duration = Integer.parseInt("60"); //Tiempo de Countdown
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite side, so it visibly drains
        // as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        // Converts to milliseconds: 60 * 1000 = 60000.
        long duration2 = duration * 1000;

        final ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog pauses the countdown, and dismissing it does not resume it.
                new DialogInfoClase14(Pause_10.this);
            }
        });

        // Ticks are requested every 100 ms. This timer is never stored by the info button; it is
        // cancelled by onTick itself or by onStop.
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are truncated, so 59999 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, which maps 60000 ms to 100 and 30000 ms
                    // to 50, a scale from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both settings default to true when they have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities beneath this one in the task, so back
                // from MainActivity10 does not return here.
                finishAffinity();
            }
        }.start();

        //------------BUTTON CERRAR--------------------------------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation and pauses the countdown while the dialog is open.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //------------BUTTON SHARE---------------------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the countdown in the same way, and it stays paused after the
                // chooser returns.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //----------BOTON CONTINUAR------------------------------------------------------------------------

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onStart also runs this handler through performClick, so an automatic resume
                // plays the same spoken cue.
                if(sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This resumed timer ends like the first one, following the "pito" and "voz"
                // settings.
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from running together and
                    // both reaching onFinish, which would open MainActivity10 twice.
                    countDownTimer.cancel();
                }
                // The new timer starts from the last value recorded by onTick, while the progress
                // scale stays based on the full duration, so the bar picks up where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //----------BOTON PAUSA------------------------------------------------------------------------

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself at its next tick,
                // and timeRemaining keeps its last value.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //----------BOTON IR AL EJERCICIO ANTERIOR------------------------------------------------------------------------

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and also keeps onStop from scheduling a
                // resume.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        //----------BOTON IR AL SIGUIENTE EJERCICIO------------------------------------------------------------------------

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the rest announces and opens the upcoming exercise straight away.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        //AdmobInterstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad is loaded immediately, and each time one is closed another is requested, so one
        // can be ready for the exit dialog.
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
        // The GIF restarts on every return to the screen, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The click is simulated on the continue button so that resuming goes through the same
            // flag reset and timer rebuild.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This branch runs only while the countdown is actually running; a countdown paused or
        // cancelled by the user is left alone and is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the activity directly; it always goes through the
     * confirmation dialog.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //-------------------------CLASE DIALOG CERRAR RUTINA------------------------------------------------
    private class DialogCerrarRutina{

        /**
         * As an inner class it uses the activity's preferences, flags and interstitial, and
         * creating it shows the dialog at once.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens the workout screen, shows the interstitial only when the
                    // monthly flag is false, and then finishes this activity with isCanceled set.
                    Pause_10.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        //No subscription: show the interstitial
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Staying only closes the dialog; the countdown remains paused until the activity's
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //-----Admob-----
    private void requestNewInterstitial() {
        // Every load, including the ones after each close, reuses the single mInterstitialAd
        // instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner is loaded before its listener is attached, and the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded(){
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy events, as the Mobile
        // Ads SDK expects for an AdView.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
