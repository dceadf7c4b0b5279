/*
 * Runs a one-minute rest countdown between two exercises of a workout, showing the next exercise's
 * name and looping GIF, then opens MainActivity8 when the time runs out. The countdown, the pause,
 * continue and navigation buttons, the exit dialog and the lifecycle callbacks all coordinate
 * through the shared isPaused, isCanceled, timeRemaining and resumeOnStart fields rather than by
 * holding the timer directly. Pausing only sets a flag, and the running timer cancels itself on
 * its next tick, while continuing builds a new timer from the last saved remaining time. Whistle
 * and voice cues follow the "pito" and "voz" settings from the default preferences, and
 * subscription flags in a separate preferences file decide whether banner and interstitial ads
 * load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One instance drives one rest period, and its countdown state lives in fields so that button
 * listeners, anonymous timers and lifecycle callbacks can all read and change it.
 */
public class Pause_8 extends AppCompatActivity {


    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Default preferences, read only for the "pito" and "voz" switches, which both count as on
     * when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, fixed at 60 in onCreate, and also the divisor that scales
     * milliseconds into progress-bar units.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    // Variable to track countdown state
    private boolean isPaused = false;
    /**
     * Both flags are checked on every tick, and isCanceled additionally stops onStop from
     * scheduling an automatic resume once the user has navigated away or exited.
     */
    private boolean isCanceled = false;


    /**
     * Last millisUntilFinished written by a live tick, so after a pause it holds the time left at
     * the moment of the final uncancelled tick, and continue restarts from it.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a fresh instance on every continue, so it always points at the newest timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a timer was actually running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;

    //Bottom Banner
    private AdView mBottomBanner;

    /**
     * Spoken when the left arrow is tapped; here it reads the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;

    String ejercicioVideo;

    //imagen
    private GifImageView gifImageView;

    //Interstitiel
    private InterstitialAd mInterstitialAd;

    /**
     * Separate from the default preferences used for sound settings; it holds the subscription
     * flags keyed by SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Method to get shared preferences object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Method to get shared preferences editor object
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Method to get the value of SubscribeItem from shared preferences
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a flag that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Method to save the value of SubscribeItem into shared preferences
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        //bloquea la orientacion en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.man_m3_5);


        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        String vLandscapetTitle = ejercicioName;
        titulo.setText(vLandscapetTitle);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // loading GIF from local path
        try {
            // The whole asset is read into memory because GifImageView takes raw bytes; if opening
            // fails the IOException is swallowed, the view stays empty and the rest of onCreate
            // still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        // variable para poner en un listener final.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only the flag is set, and the running timer cancels itself on its next tick
                // within about 100 ms. Since isPaused is already true when onStop runs, no
                // automatic resume is scheduled, so after returning from the detail screen the GIF
                // restarts but the countdown waits for the continue button.
                isPaused = true;

                Intent myIntent = new Intent(Pause_8.this, DetailActCls.class);

                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);

                Pause_8.this.startActivity(myIntent);
            }
        });


        // bottom AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //check if user is already subscribed or not.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here: when it is true the banner is hidden and the
            // nested checks just set the same visibility again, and when it is false the banner is
            // loaded whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);//if monthly subs is purchased then set banner view gone.

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);//if 6 month subs is purchased then set banner view gone.

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);//if yearly subs is purchased then set banner view gone.

                }
            }
        } else {
            setUpBottomBanner();
        }

        // Se pone en texto
        TextView textPausa = (TextView) Pause_8.this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length is 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Drawn rotated half a turn, so as progress falls the bar shrinks from the opposite side.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms for the first timer.
        long durationInMillis = duration * 1000;


        //info preparate clase 9 entreno 3

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //stop countdow y gif


                gifImageView.stopAnimation();

                isPaused = true;

                // The timer is paused and the GIF stopped before the dialog opens, so resuming
                // afterwards is left to the continue button.
                DialogInfoClase9Entreno3 info = new DialogInfoClase9Entreno3(Pause_8.this);

            }
        });


        // Ticks every 100 ms; the first timer covers the full 60000 ms, and later timers are built
        // by the continue button.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or cancelled state stops this timer from inside its own tick, leaving
                // timeRemaining at the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();

                } else {

                    // Integer division truncates, so 59950 ms shows 59 and 999 ms shows 0.
                    long remainingTimeInSeconds = millisUntilFinished / 1000;
                    // mostrar el tiempo restante
                    textView.setText(String.valueOf(remainingTimeInSeconds));
                    // actualizar el progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update time remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {


                // End-of-rest sounds respect the user's settings, in the resumed timer's onFinish
                // too.
                if (sharedPref.getBoolean("pito", true)) {
                    // SoundPool Sound whistle end
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // TTS

                    String txt = ejercicioName;

                    // Announces the exercise that the next screen starts.
                    ttsManager.initQueue(txt);

                }
                progressBar.setProgress(0);

                // finish Create intent
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task,
                // so Back from MainActivity8 does not return to this rest screen.
                finishAffinity();

            }
        }.start();



        // boton cerrar
        ImageView buttonClose = Pause_8.this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the returned reference is
                // not needed.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_8.this);
                //stop countdow y gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Sharing pauses the countdown the same way the info button does, and it resumes
                // only when continue is tapped.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // boton continuar
        ImageView button = findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    // texto para TTS frase de continuar
                    String txt2 = getResources().getString(R.string.sn_weiter).toString();
                    ttsManager.initQueue(txt2);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it straight away.
                isPaused = false;
                isCanceled = false;


                // Resuming cancels the previous timer and builds a new one from the last saved
                // timeRemaining.
                long remainingTime = timeRemaining;
                // start countdown


                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from both writing
                    // timeRemaining and both reaching onFinish.
                    countDownTimer.cancel();
                }
                // duration is still 60, so progress keeps the same scale: resuming with 30000 ms
                // left puts the bar at 50.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {


                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            long remainingTimeInSeconds = millisUntilFinished / 1000;
                            // mostrar el tiempo restante
                            textView.setText(String.valueOf(remainingTimeInSeconds));
                            // actualizar el progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update time remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest sequence as the first timer: optional whistle, optional
                        // spoken exercise name, bar reset, then MainActivity8 replaces the task.
                        if (sharedPref.getBoolean("pito", true)) {
                            // SoundPool Sound whistle end
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }

                        progressBar.setProgress(0);
                        // finish Create intent
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // boton pause
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //stop countdow


                gifImageView.stopAnimation();

                // Pause does not cancel the timer directly, because the running timer stops on its
                // next tick once it sees this flag.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {


                    // TTS
                    // frase de pause
                    String txt2 = getResources().getString(R.string.sn_pause).toString();


                    ttsManager.initQueue(txt2);
                }
            }
        });

        // right arrow
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself on its next tick, and
                // keeps onStop from marking it for a resume.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {


                    // TTS
                    String txt2 = ejercicioName;
                    ttsManager.initQueue(txt2);

                }

                // finish Create intent
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, only this activity is finished here.
                finish();


            }
        });


        // left arrow
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {


                    // TTS
                    String txt2 = ejercicio0Name;
                    ttsManager.initQueue(txt2);
                }

                // finish Create intent
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        //Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is requested each time one is closed, so the next exit through the dialog can
        // show a loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //el anuncio solicitado despues de que está cerrado
                requestNewInterstitial();
            }
        });
        // First load, so an ad may already be ready when the exit dialog is used.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused, such as after
        // returning from the detail or share screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so the timer restarts from timeRemaining and the
            // continue phrase is spoken if "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for an automatic resume; a paused or cancelled one is
        // left exactly as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the countdown and asks for confirmation
        // through the dialog.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_8.this);


        //stop countdow y gif


        gifImageView.stopAnimation();

        isPaused = true;
    }

    //clase dialog

    private class DialogCerrarRutina {

        /**
         * Each construction creates, wires and shows a new Dialog; the object keeps no state of
         * its own.
         */
        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back dismisses the dialog just like the close and
            // continue buttons do, which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // Only dismisses the dialog; the countdown stays paused until the continue
                    // button is tapped.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Starts Clase13ActivityEntreno10 before this activity finishes.
                    startActivity(new Intent(Pause_8.this.getApplicationContext(),
                            Clase13ActivityEntreno10.class));


                    // subscribers get no interstitial ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {

                        // Shown whenever the monthly flag is false, regardless of the other two
                        // flags.
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled so the onStop that follows finish() does
                    // not schedule an automatic resume.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // Dismissing alone does not restart the timer, because isPaused stays true
                    // until continue is tapped.
                    dialog.dismiss();

                }
            });
            dialog.show();


        }


    }

    private void requestNewInterstitial() {
        // Each call builds a new request and replaces whatever interstitial was previously loading
        // or loaded.
        AdRequest adReques = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)   //emulador
                .build();
        mInterstitialAd.loadAd(adReques);
    }

    private void setUpBottomBanner() {
        //device ID is required to receive test banner ads.

        AdRequest adReques = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)   //emulator
                .build();
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.loadAd(adReques);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                //banner loaded;
            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Banner lifecycle calls mirror the activity's; the null check covers the case where
            // onCreate did not reach the banner lookup.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}
