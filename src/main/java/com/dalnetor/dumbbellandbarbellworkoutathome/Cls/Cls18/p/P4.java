/*
 * Runs one timed exercise screen of a workout. onCreate shows the exercise title and an animated
 * GIF from assets, then starts a 40-second countdown that updates a text counter and a progress
 * bar every 100 ms. The shared flags isPaused and isCanceled drive control: buttons, the close
 * dialog and onStop set them, and the next timer tick cancels the running CountDownTimer, leaving
 * the last remaining time in timeRemaining. The continue button builds a fresh timer from that
 * value, and onStop and onStart use resumeOnStart to pause and resume while the screen is hidden.
 * A finished countdown or the skip button moves on to M4, the back arrow opens M3, and
 * subscription flags in a private preferences file decide whether banner and interstitial ads are
 * loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also the progress scale, since millis / (duration * 10) maps
     * the full time to 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pausing action; the timer is not stopped directly but on its next tick, which
     * sees the flag and calls cancel().
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it makes the next tick cancel the timer, and it
     * also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that ran while not paused or canceled; the continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and replays the continue click.
     */
    private boolean resumeOnStart = false;

    /**
     * Per-exercise texts set once in onCreate; ejercicioName is spoken when a countdown ends or
     * the skip button is pressed.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    String ejercicio0Name;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Id passed to addTestDevice on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the preferences file holding one boolean per subscription SKU, opened with mode 0
     * (private to the app).
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Subscripción
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    /**
     * Returns the stored flag for a SKU, or false when that key was never written.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {

        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(sku, false);

    }

    /**
     * commit writes the value synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {

        getPreferenceEditObject().putBoolean(sku, value).commit();

    }

    /**
     * Builds the screen, wires every button and starts the first countdown; the anonymous timers
     * and listeners capture this activity and its shared fields, so later handlers see the values
     * set here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; when the asset can't be
        // opened the catch does nothing and the rest of the screen is still set up.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejeImage = (ImageView)findViewById(R.id.ejer4);
        ejeImage.setImageResource(R.drawable.ic_ejercicios);
        ejeImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_18);

        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);

                // Put extra data to the intent
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                // Start the new activity
                startActivity(intent);

            }
        });

        //Subscripción
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly subscription flag is true; only when it is
        // false are banner ads requested.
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

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationValueString = "40";
        // Example: "40" parses to 40, so millisInFuture below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(durationValueString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite side from its default
        // direction.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases18NoEquip dialog = new DialogInfoClases18NoEquip(P4.this);
            }
        });

        // Ticks every 100 ms; a tick that sees isPaused or isCanceled cancels this timer instead
        // of updating, so a pause takes effect within one tick and timeRemaining keeps the last
        // shown value.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText((millisUntilFinished / 1000) + "");
                    // Example: with 20000 ms left, 20000 / (40 * 10) = 50, half of the full 100,
                    // and the text shows 20000 / 1000 = 20; whole seconds are truncated, so 19950
                    // ms shows 19.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // Natural end: plays the sound and speaks the exercise name if the "pito" and "voz"
            // preferences are on (both default to true), empties the bar, then opens M4.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true))
                {
                    String stext=ejercicioName;
                    ttsManager.initQueue(stext);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // same task, unlike the skip button, which uses finish().
                finishAffinity();
            }
        }.start();

        //Boton cerrar rutina
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Pausar
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Boton de rellenar y continuar
        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //reanudar cuenta regresiva
                if(sharedPref.getBoolean("voz", true)) {
                    String stext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stext);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded remaining time; the old timer is cancelled first
                // so two timers never update the same views.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer in onCreate, so both paths end
                // by opening M4.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText((millisUntilFinished / 1000) + "");
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String stext=ejercicioName;
                            ttsManager.initQueue(stext);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P4.this, M4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton de pausa
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Pausar
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops on its next tick and is restarted only
                // through the continue button.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String stext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stext);
                }
            }
        });

        //Boton de regresar
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // isCanceled also keeps onStop from scheduling a resume after this activity is
                // replaced by M3.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String stext = ejercicio0Name;
                    ttsManager.initQueue(stext);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton de pasar
        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Skipping ends the countdown the same way as going back, but speaks this
                // exercise's name and opens M4, closing only this activity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String stext = ejercicioName;
                    ttsManager.initQueue(stext);
                }

                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close of the interstitial requests a fresh ad, so another one is loading before the
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Replays the continue click so a countdown interrupted by onStop resumes from
        // timeRemaining, including its spoken prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one already paused by a
        // button stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less, cancelable dialog with a transparent window background;
         * its close and continue buttons only dismiss it, leaving the countdown paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));
                    // The interstitial is shown only when the monthly subscription flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled before finishing so a pending tick stops the
                    // timer and onStop does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the close dialog and pauses, so leaving goes
        // through the dialog's exit button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //InterstitialAd
    private void requestNewInterstitial() {
        // Every interstitial request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Sends one banner request; the listener's callbacks are empty, so load and close events
     * change nothing here.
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
        // Banner resume, pause and destroy follow the activity lifecycle and run even when the
        // banner was hidden and never loaded.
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
}
