/*
 * Runs the 60-second rest countdown shown between MainActivity1 and MainActivity2, then opens
 * MainActivity2 with a whistle and the spoken exercise name, depending on the "pito" and "voz"
 * settings. onCreate sets up the views, a first CountDownTimer and every button. The timer
 * callbacks and the listeners share the isPaused, isCanceled and timeRemaining fields: setting a
 * flag makes the running timer cancel itself at its next tick, and the continuar button starts a
 * fresh timer from the last saved time. onStop and onStart use resumeOnStart to pause and resume
 * the countdown while the screen is hidden. Subscription flags kept in a private preference file
 * decide whether banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private ProgressBar progressBar;
    private GifImageView gifImageView;

    private TextView textView;
    /**
     * Length of the rest in seconds; used both for the total timer length and as the progress bar
     * scale.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;
    /**
     * Both flags are checked on every tick. isPaused comes from the pause-style actions, while
     * isCanceled is set only when leaving the screen (left, right or the exit dialog).
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, used as the start of a resumed
     * timer; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise data filled in onCreate and handed to the detail screen and the spoken cues.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    //Preferencias
    public static final String PREF_FILE = "MyPrfDB";

    //getSharedPreferences Method
    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode; the read and write helpers below both use this same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //getEditor Method
    private SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //READ
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
        android.content.SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so the user counts as not subscribed until a true value is
        // saved.
        return pref.getBoolean(ITEM_NAME, false);
    }

    //WRITE
    public void saveSubscribeItemValueToPref(String ITEM_NAME, boolean b) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ITEM_NAME, b);
        // commit writes synchronously before returning.
        editor.commit();
    }

    //Adds
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //No gira pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource; ejercicio0Name is the one spoken by the left
        // button.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        TextView ejercicioTextView = (TextView) findViewById(R.id.titulo);
        ejercicioTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView set = (ImageView) findViewById(R.id.ejer2);
        set.setImageResource(R.drawable.ic_ejercicios);
        set.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener below can capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this flag and cancels at its next tick. Because the flag
                // is set before the detail screen opens, onStop does not set resumeOnStart, so
                // after returning the countdown stays paused until continuar is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });


        //Adds
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is true. The other two keys are only
        // checked inside that branch and also hide it, so the banner is loaded only when the
        // monthly key is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // This user have subscribe this item
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // This user have subscribe this item
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // This user have subscribe this item
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // This user has not subscribe this item
            setUpBottomBanner();
        }

        TextView textPausa= (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw and drain from the opposite side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 60 this gives 60000 ms; ticks come every 100 ms.
        long totalTime = 1000 * duration;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno4 dialogoAjustes = new DialogInfoClase9Entreno4 (Pause_2.this);
            }
        });

        //Warmup Timer
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long timeLeft) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeLeft / 1000));

                    // The divisor is duration * 10, so the result is a percentage of the full
                    // rest. With duration 60, 60000 ms left gives 100, 30000 gives 50, and 599
                    // gives 0.
                    int progress = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardo el tiempo restante
                    timeRemaining = timeLeft;
                } else {
                    // Stops this timer, so a later resume has to build a new one.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true, so the whistle and the voice are on unless saved
                // as false.
                if ((sharedPref.getBoolean("pito", true))) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if ((sharedPref.getBoolean("voz", true))) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);

                //Ejercicio
                Intent siguiente = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it with the same affinity,
                // so going back from the exercise does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself in its constructor; the countdown is paused while it is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps onStop from setting resumeOnStart, so the
                // countdown does not restart by itself on return.
                isPaused = true;

                //Compartir
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes the countdown; onStart also calls this through performClick.
                if ((sharedPref.getBoolean("voz", true))) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Clearing isCanceled as well lets a resume run even after a cancel.
                isCanceled = false;

                //Warmup Timer, con ese tiempo guardado
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so only one timer can tick
                    // and reach onFinish.
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved time. If the button is pressed before any
                // tick has run, the saved time is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeLeft / 1000));

                            // Same scale as the first timer, so the bar continues from where it
                            // stopped, e.g. 30000 ms left still shows 50.
                            int progress = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardo el tiempo restante
                            timeRemaining = timeLeft;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest sequence as the first timer.
                        if ((sharedPref.getBoolean("pito", true))) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent ejercicio = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(ejercicio);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick; only the continuar button starts it again.
                isPaused = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the running timer before leaving. finish(), unlike
                // finishAffinity(), closes only this screen.
                isPaused= true;
                isCanceled = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent ejercicio = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                finish ();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown and opens MainActivity2 straight away with the
                // same spoken name as a normal finish.
                isPaused= true;
                isCanceled = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent ejercicio = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                finish ();
            }
        });

        //Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id is read from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded = mInterstitialAd.isLoaded();

        // Each time an interstitial is closed the next one is requested, so another ad is loading
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        //Ad Request
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();

        // The flag is cleared first, and performClick reuses the continuar logic, including its
        // spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running when the screen is hidden gets auto-resumed; one that
        // the user had already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    //No se puede cerrar con back
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Request a new interstitial ad.
    private void requestNewInterstitial() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the banner only loads and shows.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Adds-----------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers a layout without
        // the banner view.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


    /**
     * Builds and shows the exit dialog in its constructor. Only its exit button leaves the
     * workout; the other two controls just dismiss it.
     */
    private class DialogCerrarRutina {

        private Dialog dialog;

        private DialogCerrarRutina(final Context context) {

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means back or an outside touch dismisses the dialog, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //ImageView cerrar

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase12ActivityEntreno12. The interstitial is shown only when the
                    // monthly key is false, matching the banner check in onCreate.
                    Intent siguiente = new Intent(getApplicationContext(), Clase12ActivityEntreno12.class);
                    startActivity(siguiente);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // This user have subscribe this item

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // This user have subscribe this item

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // This user have subscribe this item

                            }
                        }
                    } else {
                        // This user has not subscribe this item
                        mInterstitialAd.show();
                    }
                    // isCanceled stops any timer still ticking before this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown stays paused until the continuar
                    // button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
