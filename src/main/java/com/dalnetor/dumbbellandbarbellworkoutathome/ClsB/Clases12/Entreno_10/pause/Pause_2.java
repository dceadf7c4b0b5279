/*
 * Runs a 60-second countdown before the next exercise of a workout, showing that exercise's title,
 * animated GIF and instructions, and then opens the next exercise screen. onCreate builds the
 * screen, starts a CountDownTimer and wires the buttons. Every control shares the isPaused and
 * isCanceled flags: the timer's onTick checks them, so setting either one makes the timer cancel
 * itself, while timeRemaining keeps the last shown value so play can start a fresh timer from
 * there. onStop and onStart pause and resume a running countdown when the screen is left and shown
 * again. Ads load unless the monthly subscription flag is set, and whistle and voice cues follow
 * the "pito" and "voz" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" whistle and "voz" voice settings; both default to
     * true when absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, used for the first timer's length and in both progress
     * formulas.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; onTick cancels the running timer when it sees
     * this, and only play or onStart clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (back, forward, exit), so no tick or onStop can
     * resume the countdown.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value shown by a tick; it starts at 0 and is only updated while the
     * timer runs unpaused, so play resumes from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    /**
     * Spoken when moving back to the previous exercise; it reads the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Store for the subscription flags, separate from the default preferences that hold the sound
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a fresh install counts as not subscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String keyString)
    {
        return getPreferenceObject().getBoolean(keyString, false);
    }
    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String keyString, boolean value)
    {
        getPreferenceEditObject().putBoolean(keyString,value).commit();
    }


    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets as bytes; if the asset cannot be opened or read, the
        // exception is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        final ImageView ejer = findViewById(R.id.ejer2);

        ejer.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and paints it fully in the red colour.
        ejer.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final local copies captured by the info listener below and sent as extras to the detail
        // screen.
        final String titu1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Setting the flag before leaving means onStop sees the countdown as already
                // paused, so it is not auto-resumed on return; the user must press play.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo",titu1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video1);
                startActivity(intent);
            }
        });

        // setup bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the stored monthly flag is true the banner is hidden and never loaded; the nested
        // checks only hide it again. Otherwise an ad is requested into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this );
        // Parses to 60, so untilFinished1 is 60 * 1000 = 60000 ms, well inside int range.
        duration = Integer.parseInt("60");
        long untilFinished1 = duration * 1000;

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here so the voice cues in onFinish and the buttons can queue speech later.
        ttsManager.init(Pause_2.this);

        // Botón instrucciones
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is opened with the countdown paused; closing it does not restart the
                // timer.
                new DialogInfoClase9Entreno2(Pause_2.this);
            }
        });

        // First countdown over the full 60000 ms; play later replaces it with a new timer starting
        // from timeRemaining.
        countDownTimer = new CountDownTimer(untilFinished1, 100) {

            @Override
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the percentage of time left: duration * 10 is 600, so 30000 ms
                    // left gives 30000 / 600 = 50, and 60000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    // Once paused or cancelled, the next tick stops this timer, so onFinish never
                    // runs for it; the display stays at the last value.
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // Whistle and spoken exercise name are separate settings; either, both or neither
                // can sound.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    // Voz activada
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent (Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the activities below it in the task
                // with the same affinity, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        // Botón cerrar
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The confirm dialog is shown and the countdown is paused while the user decides.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown; when the chooser returns, onStart restarts only
                // the GIF, not the timer.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Botón play
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // A spoken resume cue is queued before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) // Si el ajuste voz está activado
                {
                    // Voz activada
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer's length is whatever the last unpaused tick stored, e.g. 42300 ms
                // if paused at "42".
                long untilFinished = timeRemaining;
                // This cancels and replaces the earlier timer. It uses the same flags,
                // so pause, leave and next stop it the same way.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(untilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent (Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    //Voz ON
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botón atrás
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                // Both flags are set so the timer stops on its next tick and onStop will not
                // schedule a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent (Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this activity, leaving the rest of the
                // task in place.
                finish();
            }
        });

        // Botón adelante
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent (Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // prepare interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so a loaded ad is ready for the
        // next show.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested at creation so it can be shown when the user exits
        // through the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // When returning from the detail screen or a dialog, the GIF restarts. A countdown paused
        // by onStop resumes; one the user paused stays stopped until play is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the play button's handler, so it also restarts the GIF, clears both
            // flags, speaks the resume cue when voice is on, and starts a timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that was running gets resumeOnStart; one already paused by a button or
        // cancelled stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it asks for confirmation through the same dialog as the
        // close button, with the countdown paused.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));
                    // The interstitial is shown only when the monthly flag is false; with it true,
                    // the nested reads change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // This stops the paused timer from ever resuming through its onTick; the
                    // dialog is then dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until
                    // play is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Cargar anuncio intersticial
    private void requestNewInterstitial() {
        // The interstitial request is built the same way as the banner's, with the test device
        // added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // setup bottom banner
    private void setUpBottomBanner()
    {
        // Loads the banner and attaches a listener whose callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate even when hidden, so the banner is still resumed and
        // paused with the activity.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is released when the activity is destroyed.
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
