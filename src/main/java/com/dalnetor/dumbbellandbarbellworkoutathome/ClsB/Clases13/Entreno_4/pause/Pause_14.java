/*
 * Runs a ten-second "get ready" countdown before one exercise of a workout. The countdown shows
 * the exercise's animated GIF, a seconds label and a progress bar, then moves to the next workout
 * screen. The fields isPaused and isCanceled are shared by every click handler, the lifecycle
 * callbacks and the timer's onTick: handlers only set these flags, and the running timer cancels
 * itself on its next tick. Resuming never restarts the old timer; it builds a new one from
 * timeRemaining, the value the last tick stored. Subscription flags in a private preference file
 * decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Animated exercise GIF; stopped whenever the countdown is paused or the screen stops, and
     * started again on resume and in onStart.
     */
    private GifImageView gifImageView;
    /**
     * Loaded in onCreate and reloaded each time it is closed; shown only from the exit dialog, and
     * only to users without the monthly flag.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Set by every pause-like action; the running timer checks it on each tick and cancels itself,
     * so the countdown halts up to one tick later.
     */
    private boolean isPaused = false;
    /**
     * Set only by the back, forward and exit actions, which leave the screen; together with
     * isPaused it keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, written only in onTick; the continue button counts down
     * from this value, so it stays 0 until a first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was still running, so onStart can resume it by simulating a
     * tap on the continue button.
     */
    private boolean resumeOnStart = false;
    private TextView textView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also scales the progress value in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    // String constants
    public static final String PREF_FILE = "MyPrfDB";


    private TTSManager ttsManager = null;

    //preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in an app-private file
        // separate from the default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored flag is treated as not subscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m7_12);
        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);

        ejercicioGif = "barra_m7_5.gif";

        ejercicioVideo = "uzgmDpCYrDU";

        //titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the app's assets as raw bytes; if the asset cannot be opened,
            // the exception is swallowed and the view simply stays empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

            ImageView clasesIcon = findViewById(R.id.ejer14);
            clasesIcon.setImageResource(R.drawable.ic_ejercicios);
            clasesIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            //icono de img ejercicio
            ImageView imageview = (ImageView) findViewById(R.id.image);
            imageview.setImageResource(R.drawable.clases_b_04);

         // Final copies let the anonymous click listener below capture the strings for the detail
         // screen.
         final String titulo_ = ejercicioName;
         final String desc_ = ejercicioDesc;
         final String gif_ = ejercicioGif;
         final String video_ = ejercicioVideo;



        //Info ejercicio
        LinearLayout infoEjercicio1 = findViewById(R.id.info);
        infoEjercicio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing without sound lets the detail screen open over a halted countdown;
                // onStop then sees isPaused and schedules no auto-resume, so the user must press
                // continue on return.
                isPaused = true;
                Intent i = new Intent(Pause_14.this, DetailActCls.class);
                i.putExtra("titulo", titulo_);
                i.putExtra("desc", desc_);
                i.putExtra("gif", gif_);
                i.putExtra("video", video_);
                startActivity(i);
            }
        });


        // ads Bottom Banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; any user with that flag gets a
        // hidden banner, whatever the other two flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();

        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings ("pito" for the whistle, "voz" for speech) come from the default
        // preferences and default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 10 seconds, giving millisInFuture = 10 * 1000 = 10000 ms below.
        duration = Integer.parseInt( "10");
        progressBar = findViewById(R.id.progressBar);

        //fix rotation of the progressBar
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);


        // initialize TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);



        long millisInFuture = duration * 1000L;


        //Info
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(Pause_14.this );
            }
        });


        // Ticks every 100 ms; this first timer starts as soon as the screen is created.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {


            public void onTick(long millisUntilFinished) {

                // Pause and cancel only set flags, so the timer stops itself here on the next
                // tick; timeRemaining keeps the value of the last tick before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors to whole seconds, e.g. 9950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 100, so 10000 ms gives 100 and 5000 ms gives 50.
                    // The bar runs down from 100 toward 0 and is rotated 180 degrees to drain the
                    // other way.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // The whistle and the spoken exercise name announce the start of the exercise just
                // before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                        final String speech = ejercicioName;
                        ttsManager.initQueue(speech);
                }


                progressBar.setProgress(0);
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the exercise screen does not return to this countdown.
                finishAffinity();
            }
        }.start();


        //Cerrar
            ImageView CerrarClases1 = findViewById(R.id.buttonClose);
            CerrarClases1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog shows itself in its constructor; pausing here means closing the
                    // dialog with its X or continue button leaves the countdown halted until
                    // continue is pressed.
                    DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_14.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });


         //share
        ImageView share1 = findViewById(R.id.buttonShare);
        share1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Same silent pause as the info button; the share chooser leaves the countdown
                // halted after the user returns.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuarRutina = findViewById(R.id.continuar);
        continuarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Also reached from onStart through performClick, so an automatic resume after the
                // app returns to the foreground is announced by voice too.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // A new timer replaces the old one, which is cancelled first. It counts down only
                // the time that was left when the pause happened.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    // Same tick logic as the first timer; progress stays on the full-duration
                    // scale, so resuming at 4000 ms starts the bar at 40, not 100.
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
                    // Same finish sequence as the first timer: sound, speech, then on to the next
                    // exercise screen.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar
        ImageView pausarRutina = findViewById(R.id.pausa);
        pausarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the time to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        //atrás
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from scheduling a resume while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise (ejercicio0Name) and opens its
                    // screen; finish() closes only this activity.
                    final String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent i = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //adelante
        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown, with the same voice cue and target screen that
                // onFinish uses.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each close immediately loads a fresh ad, so a later exit can show one again.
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
        gifImageView.startAnimation();

        // Flag is cleared before the simulated click so a repeated onStart does not resume twice;
        // on first launch it is false and the timer already running from onCreate continues.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for auto-resume; a
        // countdown the user paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit confirmation instead of leaving, and pauses the countdown while it is
     * shown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // The builder marks DEVICE_ID as a test device for this request.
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

        // The banner view is forwarded the activity's resume, pause and destroy events; the null
        // checks guard against a banner view that was not found in the layout.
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
     * Exit confirmation built and shown entirely in its constructor; callers only create it and
     * never keep the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the X button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The class list screen is started before the ad is shown and this activity
                    // finishes, so closing the ad lands on that screen.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));

                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        mInterstitialAd.show();

                    } else {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    //pausar ejercicio cerrar
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the countdown stays paused until the continue control on the
                    // main screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
