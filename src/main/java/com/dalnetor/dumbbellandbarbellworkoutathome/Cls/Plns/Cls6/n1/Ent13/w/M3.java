/*
 * Runs one timed exercise step of a workout. It shows the exercise title, image and animated GIF,
 * counts down 20 seconds with a text readout and a progress bar, and when time runs out it plays a
 * whistle, speaks a cue and replaces itself with P4. The first timer and any resumed timer share
 * the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag, the running timer
 * cancels itself on its next tick, and the continuar button builds a new timer from the last
 * recorded remaining time. onStop and onStart use resumeOnStart to pause and resume the countdown
 * when the screen is left and shown again, and subscription flags in a private preferences file
 * decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.DialogInfoClases6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Length of the step in seconds; it sets the first timer's starting milliseconds and also
     * scales the progress value on every tick.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Every tick checks both flags, and either one being true makes the timer cancel itself;
     * continuar clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar restarts from this value,
     * and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts the countdown
     * once.
     */
    private boolean resumeOnStart = false;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Private file for the subscription flags, kept apart from the default preferences that hold
     * the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID ="TEST_DEVICE_ID_PLACEHOLDER";

    //Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An item that was never stored reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, and nothing here resumes it, so
                // the user must press continuar afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno13(M3.this);
            }
        });



        ejercicioName=getResources().getString(R.string.z15);
        ejercicioDesc=getResources().getString(R.string.Desc_z15);
        // The GIF name is both the asset path read below and the gif extra passed to the detail
        // screen.
        ejercicioGif="z15.gif";
        ejercicioVideo="SzlE8B9SV6U";
        // ejercicioNext is what gets spoken after the pausa prefix when the step moves on.
        ejercicioNext=getResources().getString(R.string.z15);
        ImageView fotoEjercicio = findViewById(R.id.image);
        fotoEjercicio.setImageResource(R.drawable.clases_06);
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes the GIF as a byte
            // array.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin el gif se sigue sin animación
        }

        // These final copies let the anonymous click listener below read the values.
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        ImageView buttonInfoHowTo = (ImageView)findViewById(R.id.ejer3);
        buttonInfoHowTo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the four values under the keys titulo, desc, gif and
                // video, and the countdown stays paused when the user comes back.
                Intent intent = new Intent(M3.this,DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Init shared pref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The step lasts 20 seconds, so duration becomes 20 and the first timer starts from 20000
        // ms.
        String quantityStr = "20";
        duration = Integer.parseInt(quantityStr);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        //Banner Visibility based on subscription status
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
            // nested biyearly and yearly checks set the same GONE state), otherwise
            // setUpBottomBanner requests an ad.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        ImageView buttonStart = (ImageView)findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The timer resumes from the last remaining time a tick recorded, and any earlier
                // timer is cancelled first so two timers never drive the same views.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags, so the timer stops at its next tick, within
                        // about 100 ms, and that tick leaves timeRemaining untouched.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 19999 ms shows as 19.
                            textView.setText("" + millisUntilFinished / 1000);

                            // This reduces to millisUntilFinished / (duration * 10): 100 at the
                            // full 20000 ms, 50 at 10000 ms and 0 at the end. The product is
                            // computed in long, and duration*10000 stays well inside int.
                            long time = ( (millisUntilFinished*1000) / (duration*1000*10)  );
                            progressBar.setProgress((int) time);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Turn on TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String vozinicioText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozinicioText);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The spoken pause cue is queued before the flag is set, and the timer itself
                // stops at its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String voztiempo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voztiempo);
                }
                isPaused = true;
            }
        });

        ImageView buttonBack = (ImageView)findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags stops this step's timer before the previous step P3 opens. No
                // transition animation is used, and finish removes this step from the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozanterior = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(vozanterior+ejercicioName);
                }
                Intent intent = new Intent(M3.this,P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = (ImageView)findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This mirrors the automatic path in onCountdownFinish, opening P4, but without
                // the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozsiguiente = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(vozsiguiente+ejercicioNext);
                }
                Intent intent = new Intent(M3.this,P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog's constructor builds and shows it, and the countdown stays paused
                // while it is open.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
// Inicializamos la instancia de imagen (imageview) para compartir en las redes sociales
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);

// Creamos un delegado de evento en onClick para nuestro imageview
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sharing pauses the step, and the chooser lists apps that accept plain text.
                gifImageView.stopAnimation();
                isPaused = true;
// En esta ocasin creamos el intent de Enviar o Send
                Intent sender = new Intent(Intent.ACTION_SEND);

// Configuramos que el tipo de dato es texto plano
                sender.setType("text/plain");

// Asignando un valor con la llave 'Intent.EXTRA_TEXT' enviamos el enlace de la aplicación
                sender.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

// Iniciamos la actividad para que se ejecute el intent

                startActivity(Intent.createChooser(sender, "Share with"));

            }
        });


        // Setup Progress Bar
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar fills and drains.
        progressBar.setRotation(180f);
        // progressBar and textView must be assigned before the first timer starts below, because
        // its ticks write to them.
        textView = findViewById(R.id.timer);

        // Setup Text To Speech
        ttsManager = new TTSManager();
        // The TTS manager is created after the click listeners are attached; this works because
        // listeners only run after onCreate returns.
        ttsManager.init(this);

        // Start Countdown
        int totalTimeCountInMilliseconds = duration * 1000;
        // The first run starts at once from the full duration, with 100 ms ticks, using the same
        // tick logic as the continuar timer.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);

                    long time = ( (millisUntilFinished*1000) / (duration*1000*10)  );
                    progressBar.setProgress((int) time);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();







        // The interstitial is shown only from the exit dialog, and the listener loads a new ad
        // whenever one is closed so another is ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load starts right away.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate; at that point the GIF is already animating and
        // resumeOnStart is false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated continuar click reuses its restart logic, including restarting the GIF
            // and the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked to resume, so a step the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is non-null here because onCreate always starts one.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the same exit dialog as the close button and
        // pauses the step.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        // The bar is set to empty explicitly, whatever value the last tick left.
        progressBar.setProgress(0);
        // Turn on Whistle Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Turn on TTS
        if (sharedPref.getBoolean("voz", true)) {
            String vozsiguiente = getResources().getString(R.string.pausa);
            ttsManager.initQueue(vozsiguiente+ejercicioNext);
        }

        // The automatic advance opens P4, the same step the next button opens.
        Intent intent = new Intent(M3.this,P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Configurar el Banner Inferior
     */
    private void setUpBottomBanner(){
        // Each banner request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called, and both of its callbacks are
        // empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // findViewById returns null when the layout lacks the view; this check and the ones in
        // onPause and onDestroy allow for that.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog. The constructor builds, wires and shows it, so creating an
     * instance is all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, a back press or a tap outside only dismisses it and leaves
            // the step paused.
            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the layout's own shapes are drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button cont = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog, and the countdown stays paused
            // until continuar is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, and this activity is finished at the end. The
                    // countdown is stopped only through isCanceled.
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel1Entreno13.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do not change that outcome.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
