/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title, an
 * animated GIF read from the app assets, the seconds left as text and a progress bar. Click
 * handlers and lifecycle callbacks stop the countdown only by setting isPaused or isCanceled; the
 * running timer checks these on its next tick and calls cancel() on itself, while earlier ticks
 * have saved timeRemaining. The continue control replaces the timer with one started from
 * timeRemaining, and onStop and onStart use resumeOnStart to pause and resume through that same
 * control. When a timer finishes it can whistle and speak the exercise name, then opens
 * MainActivity14; banner and interstitial ads appear only when the stored monthlyId flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    /**
     * Set by every control that interrupts or leaves the countdown; setting it stops the timer
     * only at the next tick, when onTick reads it and cancels.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; onStop checks it together with isPaused, so leaving is
     * never recorded as something to resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue handler
     * restarts from this value, and it is 0 until that first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused after coming back.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Name of the preferences file holding the subscription flags, apart from the default
     * preferences that hold the pito and voz settings.
     */
    public static final String PREF_FILE = "MyPrfDB";



    /**
     * Opened through the application context in private mode (0), so every caller reads the same
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an item never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strItemName) {
        return getPreferenceObject().getBoolean(strItemName, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String strItemName, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strItemName,flag);
        editor.commit();
    }
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
////////////////////////////////////////////////////////////////////////////////////////////////////
        ejercicio0Name = getResources().getString(R.string.man_m9_6);
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        // Asset file name, used both by the GIF loader below and as an extra for the detail
        // screen.
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView takes raw bytes; if the asset
        // cannot be read the exception is dropped and the view stays blank and still.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }  catch (IOException ignored) {}

        ImageView ejoNext = (ImageView)findViewById(R.id.ejer14);
        ejoNext.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and fills it entirely with the red colour.
        ejoNext.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);;

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener can capture them; they reach the detail screen
        // under the keys titulo, desc, gif and video.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout ejercicioInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the GIF and the countdown; on return onStart restarts
        // the GIF, but the countdown stays stopped because isPaused was already set when onStop
        // ran.
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent clase = new Intent(Pause_14.this, DetailActCls.class);
                clase.putExtra("titulo", titulo2);
                clase.putExtra("desc", desc2);
                clase.putExtra("gif", gif2);
                clase.putExtra("video", video2);
                startActivity(clase);
            }});

////////////////////////////////////////////////////////////////////////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome: when it is true the banner is hidden
        // whatever the other flags hold, and when it is false an ad is loaded into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility (View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility (View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility (View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

////////////////////////////////////////////////////////////////////////////////////////////////////
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

////////////////////////////////////////////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_14.this);
        // Rest length in seconds; the timer length is duration * 1000 ms and the progress formula
        // divides by duration * 10, so both follow this one value.
        duration = Integer.parseInt("60");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as its value falls from full to empty.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView botonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        botonInfo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_14.this);

            }
        });

////////////////////////////////////////////////////////////////////////////////////////////////////
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long milis = duration *1000;

        // Ticks every 100 ms over 60000 ms. Each tick checks the flags first, so once paused or
        // canceled it cancels without touching the text, the bar or timeRemaining.
        countDownTimer = new CountDownTimer(milis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows 59 and the last second before
                    // the end shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps time left onto 0 to 100: with duration 60 the divisor is 600, so 60000
                    // ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only by a timer that was not canceled; it empties the bar and moves on to
            // the next exercise screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, while the arrow buttons finish only this one.
                finishAffinity();
            }
        }.start();
////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        // Showing the exit dialog and setting isPaused holds the countdown while the user chooses;
        // neither dialog button restarts it.
        cerrar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        // Sharing pauses the GIF and countdown as the info screen does, so after returning the
        // user resumes with the continue control.
        share.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Also triggered from onStart through performClick, so an automatic resume speaks the
        // resume message too when voz is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isCanceled = false;

                long milis = timeRemaining;
                // Cancels the old timer before replacing it so it does not go on updating the same
                // views; it may already have canceled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is only what was
                // left while progress still divides by the full duration, so the bar resumes at
                // its old fill, e.g. 30000 ms left shows 50.
                countDownTimer = new CountDownTimer(milis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView pause = (ImageView)findViewById(R.id.pausa);
        // Only sets the flag and announces; the timer stops at its next tick, and timeRemaining
        // then holds the time to resume from.
        pause.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });
////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView left = (ImageView)findViewById(R.id.left);
        // Sets both flags so the countdown stops and onStop schedules no resume, then returns to
        // MainActivity13 announcing ejercicio0Name.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});
////////////////////////////////////////////////////////////////////////////////////////////////////
        ImageView rigth = (ImageView)findViewById(R.id.right);
        // Skips the rest of the countdown: opens MainActivity14 as the timer would, but without
        // the whistle or bar reset, and finishes only this activity.
        rigth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});
////////////////////////////////////////////////////////////////////////////////////////////////////

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();}
        });
        requestNewInterstitial();

    }

    /**
     * Also runs on first launch, when resumeOnStart is false, so then only the GIF is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * A countdown that is running is stopped and marked for resume; if the user had paused or
     * left, the flags stay as they were.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the same exit dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Forwards this lifecycle step to the banner, as onPause and onDestroy do; the null check
     * covers a layout without that view.
     */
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
     * Each interstitial load is built with DEVICE_ID registered as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner request uses the same test device; its listener only calls the default handlers.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();}
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    /*testid*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds and shows a titleless dialog with a transparent background from its constructor; its
     * buttons act on the enclosing activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss; isPaused stays set, so the
            // countdown waits for the continue control.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens Clase10ActivityEntreno22, shows the interstitial unless monthlyId is set,
            // marks the screen canceled so onStop schedules no resume, then finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),Clase10ActivityEntreno22.class);
                    startActivity(intent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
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
