/*
 * A rest countdown screen in a workout sequence. It shows the next exercise's name and looping GIF
 * from assets and counts down 60 seconds on a text label and a progress bar. When the count ends
 * it whistles, speaks the exercise name and opens MainActivity4. Every interrupting control only
 * sets isPaused or isCanceled, and the running CountDownTimer cancels itself on its next tick. The
 * continue button then builds a fresh timer from timeRemaining, and onStop/onStart use
 * resumeOnStart to suspend and auto-resume a running count. Ads depend on the monthly subscription
 * flag stored in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate, then handed the pause, continue and exercise-name
     * announcements through initQueue whenever the voz setting is on.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;

    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, set to 60 in onCreate. It gives both the total milliseconds and
     * the divisor that scales the remaining time to progress.
     */
    private int duration;
    /**
     * Default shared preferences that hold the pito and voz switches. These are separate from the
     * MyPrfDB file that holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    /**
     * Passed to every AdRequest builder in this class, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Set by every control that interrupts the count. Each tick checks it and cancels the timer
     * once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through left, right or the exit dialog. It keeps onStop from arming
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in ms, seen by a tick that was not paused. Continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time continue is pressed, so it always refers to the most
     * recent timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop suspended a count that was still running. onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    /**
     * Announced by voice when the left button moves to MainActivity3.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private-mode (0) preferences file that holds the subscription booleans, read through
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Opened through the application context, so every call reaches the same file whichever
        // activity asks.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a user with no saved flag is treated as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is discarded here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m2_1);

        ejercicioName = getResources().getString(R.string.barra_m2_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_12);
        // Asset file name read at 112 and also passed to the detail screen as the gif extra.
        ejercicioGif = "barra_m2_12.gif";
        ejercicioVideo = "o9Fhu6_0WL0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before being handed to the view. On an IOException the
        // view is left without frames and the rest of setup continues.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with red while keeping its alpha shape.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView clases = (ImageView) findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String exerciseName = ejercicioName;
        final String exerciseDesc = ejercicioDesc;
        final String exerciseGif = ejercicioGif;
        final String exerciseVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen stops the count on the next tick. When
                // onStop then runs, isPaused is already true, so resumeOnStart stays false and the
                // user must press continue.
                isPaused = true;
                Intent exerciseInfo = new Intent(Pause_4.this,DetailActCls.class);
                exerciseInfo.putExtra("titulo", exerciseName);
                exerciseInfo.putExtra("desc", exerciseDesc);
                exerciseInfo.putExtra("gif", exerciseGif);
                exerciseInfo.putExtra("video", exerciseVideo);
                startActivity(exerciseInfo);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag alone picks the branch: true hides the banner, false loads it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Ahora programamos la duracion del temporizador

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The count is fixed at 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the shrinking progress drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);
        // 60 * 1000 gives 60000 ms for the first timer.
        final long finalDuration = duration * 1000;

        ImageView imageSeries = (ImageView) findViewById(R.id.buttonInfoClases);
        imageSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Paused before the series dialog is built, so the count stops while it is open.
                isPaused = true;

                DialogInfoClase9Entreno6 dialogoInfoSeries =
                        new DialogInfoClase9Entreno6(Pause_4.this);
            }
        });

        // CountDownTimer
        countDownTimer = new CountDownTimer(finalDuration, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing or cancelling only sets flags, and the timer cancels itself here on its
                // next tick, within about 100 ms.
                if(!isPaused && !isCanceled){

                    // Integer division shows whole seconds, for example 59950 ms shows 59.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // Remaining ms divided by duration*10 (600 for 60 s). 60000 gives 100, 30000
                    // gives 50 and 0 gives 0, so the bar goes from 100 down to 0.
                    int waitProgress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(waitProgress);
                    timeRemaining = millisUntilFinished;
                }else{

                    // Cancelling inside the tick leaves timeRemaining at the last unpaused value
                    // for continue to use.
                    this.cancel();
                }
            }
            public void onFinish() {
                // reproducimos el sonido del pito cuando acabe el tiempo
                Boolean whistle = sharedPref.getBoolean("pito", true);
                if(whistle) {

                    SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                }
                // accedemos a los ajustes para saber si el usuario quiere escuchar la siguiente serie
                Boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // leemos en voz alta el nombre de la serie
                    String selectedDetail = ejercicioName;
                    // Announces the exercise that the next screen shows.
                    ttsManager.initQueue(selectedDetail);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // Passing 0, 0 suppresses the transition animation between the two screens.
                overridePendingTransition(0, 0);
                // Unlike left and right, which call finish(), this closes this activity and the
                // ones below it in the task, so back from MainActivity4 does not return to the
                // rest screen.
                finishAffinity();
            }
        }.start();

        // CERRAR ACTIVIDAD
        ImageView b2 = (ImageView) findViewById(R.id.buttonClose);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Building the dialog shows it. The count is paused at the same time and stays
                // paused if the dialog is dismissed.
                DialogCerrarRutina dialogoZoom = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser after pausing the
                // count.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // CONTINUAR

        ImageView b3 = (ImageView) findViewById(R.id.continuar);
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // accedemos a los ajustes para saber si el usuario quiere escuchar la siguiente serie
                Boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // anunciamos en voz alta que se continua
                    String selectedDetail = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(selectedDetail);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Captured before anything else runs, so the new timer starts from the last
                // recorded tick.
                long tiempoRestante = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled so two timers cannot tick together and both fire
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Example: paused at 42300 ms, the new timer starts at 42300 and its first tick
                // shows 42 with progress 70.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){

                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int waitProgress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(waitProgress);
                            timeRemaining = millisUntilFinished;
                        }else{

                            this.cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the pito and voz settings.
                    public void onFinish() {

                        Boolean whistle = sharedPref.getBoolean("pito", true);
                        if(whistle) {
                            SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                        }
                        Boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            // leemos en voz alta el nombre de la serie
                            String selectedDetail = ejercicioName;
                            ttsManager.initQueue(selectedDetail);
                        }


                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // PAUSA
        ImageView b4 = (ImageView) findViewById(R.id.pausa);
        b4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the count on its next tick. timeRemaining keeps the value that continue
                // will resume from.
                isPaused = true;
                // Si está activado el sonido
                Boolean sonido = sharedPref.getBoolean("voz", true);
                if (sonido) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // LEFT

        ImageView b5 = (ImageView) findViewById(R.id.left);
        b5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags stop the timer and keep onStop from arming a resume while this
                // activity is leaving.
                isPaused = true;
                isCanceled = true;

                // accedemos a los ajustes para saber si el usuario quiere escuchar la siguiente serie
                Boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // leemos en voz alta el nombre de la serie
                    String selectedDetail = ejercicio0Name;
                    ttsManager.initQueue(selectedDetail);
                }
                // finish() removes only this activity, so the task below it stays as it was.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // RIGHT

        ImageView b6 = (ImageView) findViewById(R.id.right);
        b6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // accedemos a los ajustes para saber si el usuario quiere escuchar la siguiente serie
                Boolean voz = sharedPref.getBoolean("voz", true);

                if (voz) {
                    // leemos en voz alta el nombre de la serie
                    String selectedDetail = ejercicioName;
                    ttsManager.initQueue(selectedDetail);
                }

                // Skips the rest of the pause and goes straight to the next exercise screen.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ahora traemos el interstitial

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so another one is requested for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load happens whatever the subscription flags are. Only showing it is gated, in
        // the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the count is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continue handler repeats its voz announcement and starts a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is suspended. One the user paused or cancelled is
        // left as it is, and is not resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled immediately instead of waiting for the next tick, because the activity is
            // no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // El boton back abre el dialogo de cerrar rutina
    @Override
    public void onBackPressed() {

        // Back opens the same confirmation as the close button and pauses the count. Dismissing
        // the dialog does not resume it.
        DialogCerrarRutina dialogoZoom = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * All of its work happens in the constructor, which builds the dialog, wires its buttons and
     * shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves isPaused true, so the user resumes through
                    // continue.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The workout menu is started before this activity finishes. An interstitial
                    // is shown only when the monthly flag is false.
                    Pause_4.this.startActivity(new Intent(Pause_4.this.getApplicationContext(), Clase13ActivityEntreno13.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the count cancelled before finish(), so the onStop that follows does
                    // not set resumeOnStart.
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

    // Cargar Interstitial
    private void requestNewInterstitial() {

        // A fresh request is built for every load, each tagged with DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


    // Cargar Banner
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Forwards the activity lifecycle to the banner view so it resumes with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner whenever the activity leaves the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
