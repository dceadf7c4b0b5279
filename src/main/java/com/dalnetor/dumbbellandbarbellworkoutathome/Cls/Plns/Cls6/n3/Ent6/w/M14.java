/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise's animated GIF from
 * assets, counts down 45 seconds in a text view and a progress bar, and then opens P15. The
 * countdown, the buttons and the lifecycle callbacks coordinate through the shared fields
 * isPaused, isCanceled and timeRemaining. A running timer stops itself on its next tick once
 * either flag is set, and the continue button builds a fresh timer from the last saved
 * timeRemaining. Spoken cues, the end whistle and a bottom ad banner depend on stored preference
 * flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M14 extends AppCompatActivity {

    /**
     * Exercise length in seconds; it sets the first timer's length and is the divisor in the
     * progress formula.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and navigation actions; the running timer reads it on each
     * tick and cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left, so any timer still running cancels on its next tick
     * instead of calling onCountdownFinish and opening P15 a second time.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick, written only while the timer runs; the continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file private to the
        // app, separate from the default preferences used for the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref (String itemName) {
        // Returns false for any item that was never saved, so an unknown subscription counts as
        // not purchased.
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locking portrait keeps rotation from recreating the activity, which would otherwise
        // start a second countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses both the GIF and the countdown; nothing here
                // resumes them, so the user has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno6(M14.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory because GifImageView is fed raw bytes; if
            // reading fails the exception is ignored and the screen keeps working without
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copies into final locals so the anonymous click listener below can capture them.
        final String detailTitul = ejercicioName;
        final String detailDesc = ejercicioDesc;
        final String detailGif = ejercicioGif;
        final String detailVideo = ejercicioVideo;

        ImageView detailImag = (ImageView) findViewById(R.id.ejer14);
        detailImag.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands the exercise's title, description, GIF file name and video value to the
                // detail screen through the extras titulo, desc, gif and video.
                Intent i = new Intent(M14.this, DetailActCls.class);
                i.putExtra("titulo", detailTitul);
                i.putExtra("desc", detailDesc);
                i.putExtra("gif", detailGif);
                i.putExtra("video", detailVideo);
                startActivity(i);
            }
        });

        // Obtener acceso al almacenamiento compartido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Example: 45 seconds gives a first timer of 45 * 1000 = 45000 ms, and the progress
        // divisor becomes 45 * 10 = 450.
        duration=Integer.parseInt("45");

        // Inicializar el AdView

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is set the banner is hidden, and when
        // it is clear an ad is requested whatever the biyearly or yearly flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes by clearing both flags and replacing any old timer with a new one that
                // runs for the saved timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Iniciar el temporizador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                            if (isPaused || isCanceled) {
                                cancel();
                            } else {
                                long seconds = millisUntilFinished / 1000;
                                textView.setText(String.valueOf(seconds));
                                // Maps the time left onto 0–100: 45000 / 450 = 100 at the start,
                                // 22500 / 450 = 50 halfway, and near 0 at the end.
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
                // The voz preference defaults to true, so spoken cues play until the user turns
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    //Obtener texto
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //Obtener texto
                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
                // The flag is set after speaking starts; the timer notices it on its next tick and
                // cancels itself, freezing the shown seconds and progress.
                isPaused = true;

            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled before finish() keeps a timer that is still ticking from
                // reaching onCountdownFinish and also opening P15.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // Announces the pausa string followed by this exercise's name, then opens P14
                    // with no transition animation.
                    ttsManager.initQueue(text1 + text2 );
                 }
                Intent i = new Intent(M14.this, P14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Obtener texto
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    // Announces the pausa string followed by the next exercise's name, the same
                    // announcement onCountdownFinish makes, before jumping to P15.
                    ttsManager.initQueue(text1 + text2 );
                }
                Intent i = new Intent(M14.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close confirmation dialog; the timer pauses while it is shown, and the
                // dialog's buttons do not resume it.
                new DialogCerrarRutina(M14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Obtener referencia a la barra de progreso

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);

        // Obtener referencia al TextView

        textView = (TextView) findViewById(R.id.timer);

        // Inicializar el gestor de TTS

        ttsManager = new TTSManager();
        // The TTS manager is set up here, after the button listeners; those listeners use it only
        // when clicked, which happens after onCreate returns.
        ttsManager.init(this);

        // Iniciar el temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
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

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, including when it returns from
        // the info or detail screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continue button's logic, so the timer
            // restarts from timeRemaining and the continue cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one the user
        // had paused stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back button does not leave at once; it opens the same close confirmation as the
        // close button and pauses the workout.
        new DialogCerrarRutina(M14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its button handlers can set the activity's isCanceled and start activities;
     * building an instance shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or the back key dismiss it, with the same effect
            // as the close icon or continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    // finishAffinity() closes this screen and the activities below it in the same
                    // task, then the workout's overview screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs only when a timer reaches zero without having been paused or cancelled; it empties the
     * bar, plays the optional whistle and cue, and moves on to P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The pito preference defaults to true, so the whistle plays unless the user has turned it
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //Obtener texto
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2 );
        }

        Intent i = new Intent(M14.this, P15.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID registered as a test device, then loads it into the
        // banner.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest1);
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
    public void onResume()
    {
        super.onResume();

        // The banner field is set in onCreate, so the null check only matters if findViewById
        // returned null; pausing, resuming and destroying are forwarded so the ad view follows the
        // activity lifecycle.
        if(mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if(mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

}
