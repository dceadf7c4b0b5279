/*
 * Runs a 60-second rest countdown before an exercise. It shows the exercise name, an animated GIF
 * read from assets, and a seconds counter and progress bar driven by a CountDownTimer that ticks
 * every 100 ms. The shared flags isPaused and isCanceled tie the buttons, lifecycle callbacks and
 * timers together: setting either one makes the running timer cancel itself, and the continue
 * button builds a fresh timer from timeRemaining. When the countdown ends, it can play a whistle
 * and speak the exercise name, then opens MainActivity4 and finishes the affinity stack.
 * Subscription flags in a private preferences file decide whether the bottom banner loads and
 * whether leaving the routine shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Set by every control that interrupts the countdown and by onStop; only the continue button
     * clears it. Each timer reads it on every tick.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left (arrow buttons, exit dialog). Like isPaused it stops the
     * timer, and it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Seconds in the full countdown; used both to build the timer length and as the divisor that
     * scales remaining time onto the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when a running countdown was interrupted, and consumed by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file (mode 0 is MODE_PRIVATE) that stores the subscription
     * flags.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =    getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so such a user is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when moving back with the left arrow; ejercicioName is the
        // title and is spoken on finish and with the right arrow.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = ("man_m7_15.gif");
        ejercicioVideo = ("WjL79fO2YF4");

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view; an IOException
        // is swallowed, so the screen continues without the GIF.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView b1 = (ImageView) findViewById(R.id.ejer4);
        b1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red resource.
        b1.setColorFilter
                (ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imagenMusculo = findViewById(R.id.image);
        imagenMusculo.setImageResource(R.drawable.clases_b_09);

        // Copies captured by the info listener and passed as extras to the detail screen.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The countdown stops here and nothing restarts it on return: onStop sees isPaused
                // already set, so resumeOnStart stays false and the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_4.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);


            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden; otherwise setUpBottomBanner requests
        // an ad for it.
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


        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        // Default preferences hold the user settings "pito" (whistle) and "voz" (voice), which are
        // read each time they are needed and default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);
        String tiempoCont = "60";
        duration = Integer.parseInt(tiempoCont);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it runs from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);

        // 60 * 1000 = 60000 ms; the product is an int that is widened to long.
        long tiempo = duration * 1000;

        ImageView bIC = findViewById(R.id.buttonInfoClases);
        bIC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown before the class info dialog opens.
                new DialogInfoClase9Entreno4(Pause_4.this);
            }
        });



        countDownTimer = new CountDownTimer(tiempo, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A CountDownTimer can't be restarted. The pause button cancels it at the next
                // tick, up to 100 ms later, and the continue button starts a new one from
                // timeRemaining.
                // Because cancel() is called here, onFinish never runs for a paused or cancelled
                // timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 59999 ms shows 59, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0..100: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int count = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(count);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje =
                            ejercicioName;
                    ttsManager.initQueue(mensaje);

                }
                // Empties the bar, since the last tick can leave it above zero.
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so Back
                // from MainActivity4 does not return to this rest screen.
                finishAffinity();




            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dialog personalizado
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
                // The dialog is already showing once its constructor returns; its continue button
                // only dismisses it, so the countdown stays paused until the continue control here
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses the countdown while the share chooser is open.
                isPaused = true;

                // Plain-text ACTION_SEND routed through a chooser, so the user picks the app to
                // share with.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continu = findViewById(R.id.continuar);
        continu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Speaks the resume phrase before the timer restarts, if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer so two timers never update the same views; a paused timer
                // may already have cancelled itself on its last tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer lasts only timeRemaining, but progress still divides by duration *
                // 10, so the bar picks up where it stopped: 30000 ms left gives 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int count = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(count);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish steps as the first timer: optional whistle and spoken name,
                        // empty bar, then MainActivity4 with the stack cleared.
                        String mensaje =
                                ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();



                    }
                }.start();
            }
        });


        ImageView paus = findViewById(R.id.pausa);
        paus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last tick before that.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mensaje = getResources().getString(R.string.sn_pause);;
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set so the timer dies and onStop, which runs as this screen goes
                // away, does not arm a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje =
                            ejercicio0Name;
                    ttsManager.initQueue(mensaje);

                }

                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish(), not finishAffinity(), so only this screen is removed, unlike when
                // the countdown runs out.
                finish();



            }

        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje =
                            ejercicioName;
                    ttsManager.initQueue(mensaje);

                }
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();



            }

        });

        // One interstitial is reused: each time it closes, onAdClosed requests the next ad so one
        // is ready for the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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

    /**
     * Restarts the GIF every time the screen becomes visible. If onStop interrupted a running
     * countdown, it taps continue in code, which resumes from timeRemaining and speaks the resume
     * phrase when voice is on.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here, and it is cancelled at once instead of waiting
        // for a tick; a countdown the user had already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back opens the exit confirmation instead of closing the screen, and
     * the countdown pauses.
     */
    @Override
    public void onBackPressed() {
        // Dialog personalizado
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request lists DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener overrides only call their super implementations.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

        });


    }

    /**
     * All the work happens in the constructor, which builds and shows the dialog; creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, which leaves the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView ButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button BtnSal = dialog.findViewById(R.id.buttonSalir);
            Button BtnCont = dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaves the routine: opens Clase13ActivityEntreno11, shows the interstitial when the
            // monthly flag is false, marks the screen cancelled and finishes it.
            BtnSal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno11.class);
                    startActivity(i);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                            }

                        }

                    }

                    else
                    {
                        mInterstitialAd.show();

                    }

                    // Set before finish() so the onStop that follows does not arm a resume.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });
            BtnCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Forwards the activity lifecycle to the banner; the null check covers a banner view that was
     * never found.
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
        // Destroys the banner when the activity goes away.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
