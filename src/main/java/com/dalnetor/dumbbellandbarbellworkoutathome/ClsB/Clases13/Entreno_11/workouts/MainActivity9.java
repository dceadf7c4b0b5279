/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF from assets,
 * counts down 35 seconds on a text label and a flipped progress bar, and when time runs out it
 * whistles, speaks a phrase with the next exercise name and opens the next rest screen. Buttons
 * and lifecycle methods share the isPaused and isCanceled flags, and each timer tick reads them.
 * timeRemaining carries the last shown time to the resume button, which starts a fresh timer from
 * it. Subscription booleans stored in a private preferences file decide whether the banner and
 * interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {


    /**
     * Length of the exercise in seconds, set to 35 in onCreate. It sizes the first timer and also
     * scales the progress bar value.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    // variable de uso sonoro
    private TTSManager ttsManager = null;

    // variable de uso de pausa
    private boolean isPaused = false;
    /**
     * Set by the navigation buttons and the dialog's exit button when this screen is being left.
     * It stops ticks for good and keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the screen. The resume button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so onStart knows to resume it. A
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    // dispositivo de prueba para los anuncios
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // compra dentro de app

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The subscription flags live in this named file, apart
        // from the default preferences that hold the "voz" and "pito" settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeIdKey) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so with no saved purchase the ads are shown.
        return pref.getBoolean(subscribeIdKey, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeIdKey, boolean newValue) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(subscribeIdKey, newValue);
        // commit writes to disk before returning. Its success result is not checked.
        edit.commit();
    }

    // barras de banner
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    /**
     * These exercise values are set once in onCreate and later read by the click listeners and
     * onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc =  getResources().getString(R.string.Desc_barra_m7_7);
        ejercicioGif = "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";
        // Name of the next exercise. It is spoken by the right button and when the countdown ends.
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        ImageView ejercicioDia = findViewById(R.id.image);
        ejercicioDia.setImageResource(R.drawable.clases_b_09);

        TextView ejercicioname = findViewById(R.id.titulo);
        ejercicioname.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before the view animates it. On an IOException
        // the GIF stays blank and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The info listener captures these values as they are at this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView)findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer cancels itself on its next tick. Because isPaused is already
                // true, onStop will not schedule a resume, so the user must press the resume
                // button after coming back.
                isPaused = true;
                Intent Lanzar =  new Intent(MainActivity9.this, DetailActCls.class);
                Lanzar.putExtra("titulo",title);
                Lanzar.putExtra("desc",desc);
                Lanzar.putExtra("gif",gif);
                Lanzar.putExtra("video",video);
                startActivity(Lanzar);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds here gives a first timer of 35000 ms.
        duration = Integer.parseInt("35");

        ImageView info_clases_tecnico = (ImageView)findViewById(R.id.buttonInfoClases);
        info_clases_tecnico.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity9.this);
            }
        });

        // Codigo relacionado con la funcionalidad de la compra dentro de la app

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks just hide it again. When it is false the banner loads even if the biyearly or
        // yearly flag is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);//hide bannerview here

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);//hide bannerview here

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);//hide bannerview here
                }
            }

        } else {
            setUpBottomBanner();
        }

        // botones de navegación

        ImageView start = (ImageView)findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the paused timer and starts a fresh one from the last remaining
                // time saved by a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. This replaces the field, so later pauses, onStop and ticks
                // act on this new timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel from a button does not stop the timer at once; the next
                        // tick, at most 100 ms later, cancels it instead of updating the screen.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 maps the remaining milliseconds onto 0..100
                            // for a 35 s exercise. For example, 35000/350 = 100 at the start,
                            // 17500/350 = 50 halfway, and 0 at the end.
                            int progressInt = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressInt);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)==true) {
                    String Announce = getResources().getString(R.string.sn_weiter);

                    // ttsManager is assigned later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(Announce);
                }

            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)==true) {
                    String Announce = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(Announce);
                }

                // The timer is not cancelled here; the next tick sees this flag and cancels it.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick still pending cancels the timer
                // instead of updating the screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {

                    String Announce = getResources().getString(R.string.pausa);
                    String Letter = ejercicioName;

                    ttsManager.initQueue(Announce + Letter);
                }

                // Opens the Pause_9 screen. The right button and the end of the countdown open
                // Pause_10 instead.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch happen with no transition.
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Same exit path as the left button, but it speaks the next exercise name and
                // opens Pause_10, just as onCountdownFinish does.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {

                    String Announce = getResources().getString(R.string.pausa);
                    String Letter = ejercicioNext;

                    ttsManager.initQueue(Announce + Letter);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog appears first and then the countdown is paused. Closing the dialog
                // without exiting leaves the countdown paused until the resume button is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares a fixed store link as plain text through the system chooser.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so that the falling progress value is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set up and before the first timer starts, so speech is
        // ready for any click or finish.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int time = duration * 1000;

        // The first countdown starts right away with the full duration. It is the same tick and
        // finish logic as the resume timer, but started from duration*1000 instead of
        // timeRemaining.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressInt = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressInt);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdUnitId);
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another is requested, so one is normally loading or
        // ready for the exit button.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial when the screen opens.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, including the first time after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's logic, which restarts the countdown from timeRemaining
            // and speaks the resume phrase if speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running gets paused here and flagged for resume. A user
        // pause, or a screen being left, is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, so no tick runs while the activity
            // is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses the countdown, just
        // as the close button does.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of whichever timer was last started.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)==true) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)==true) {

            String Announce = getResources().getString(R.string.pausa);
            String Letter = ejercicioNext;

            ttsManager.initQueue(Announce + Letter);
        }

        // Ir a pausa
        startActivity(new Intent(this, Pause_10.class));
        overridePendingTransition( 0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The device with this ID is registered as a test device for this request.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());
        // The listener is set after loadAd is called, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed along with the activity's lifecycle.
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
     * Building an instance shows the dialog at once. No reference is kept, and all actions go
     * through the dialog's own buttons.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back, the close icon or the continue button only hides the dialog. The
            // countdown stays paused until the resume button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView salir = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The exit button opens the Clase13ActivityEntreno11 screen before this one
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));

                    // Uses the same monthly-only rule as the banner check in onCreate. The nested
                    // branches are empty, so only a false monthly flag shows the interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as canceled so any pending tick cancels the timer and
                    // onStop does not schedule a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
}
}
