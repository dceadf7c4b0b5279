/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from the app assets and
 * a 35-second countdown with a progress bar and seconds label, and shows ads unless a subscription
 * flag is set. The countdown is controlled only through the isPaused and isCanceled flags. Buttons
 * and dialogs set these flags, the next tick cancels the running timer, and timeRemaining keeps
 * the last value so the continue button can build a new timer from it. Spoken cues and the whistle
 * depend on the "voz" and "pito" keys in the default preferences, while subscription flags are
 * kept in a separate preferences file. The left button leaves for Pause_24, and the exit dialog
 * returns to Clase12ActivityEntreno12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise. Its fields are shared between the click listeners, the two timer
 * instances and the lifecycle callbacks, all of which run on the main thread.
 */
public class MainActivity24 extends AppCompatActivity {

    /**
     * Default shared preferences, holding the "voz" and "pito" switches. It is assigned in
     * onCreate before any listener can read it.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is both the starting time and the divisor for the progress
     * value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;


    /**
     * Exercise data set once in onCreate and passed on to the detail screen and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;


    /**
     * Pause request flag. Listeners only set it; the timer reacts on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so that any tick still pending stops the timer instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left when the last tick ran. It stays 0 until the first tick, so the continue
     * button only resumes from a real position once the timer has ticked at least once.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Name of the preferences file that holds the subscription flags, kept apart from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE. Each call looks the file up again rather than caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }


    //publicidad
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Interstitial shown when the user exits through the close dialog without the monthly flag
     * set.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    /**
     * A key that was never stored reads as false, so a user with no saved subscription gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        // commit writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Title and description come from string resources. The GIF name and the video value are
        // passed through unchanged to DetailActCls.
        ejercicioName = getResources().getString(R.string.barra_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_5);
        ejercicioGif = "barra_m6_5.gif";
        ejercicioVideo = "m0ehlaZL1TM";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);


        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        // Reads the whole GIF into memory, because GifImageView takes a byte array. If the asset
        // cannot be opened, the view stays empty and setup continues.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed so the anonymous info listener can capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // --> si toco el boton info de un ejercicio
        LinearLayout boton_info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. The user resumes it later with the
        // continue button.
        boton_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Click action
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ic_ejercicio = (ImageView) findViewById(R.id.ejer24);
        ic_ejercicio.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Counter duration in seconds
        duration = Integer.parseInt("35");

        // --> si toco el boton info de la clase
        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object shows it, because its constructor calls show.
                // Meanwhile the countdown is paused.
                DialogInfoClase9Entreno4 dialogInfoClase =
                        new DialogInfoClase9Entreno4(MainActivity24.this);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is requested. When it is true the
        // banner is hidden whatever the other two flags hold; when it is false the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // --> si toco el boton continuar

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown. Any existing timer is cancelled first and a new one is built from
        // timeRemaining, so two timers never update the views at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing works by stopping the timer from inside its own tick rather than
                        // from the button. While stopped, timeRemaining keeps the last value the
                        // running timer recorded.
                        if (!isPaused && !isCanceled) {
                            // Tick
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is millisUntilFinished divided by duration*10, which turns
                            // remaining time into a percentage. With 35 s, 35000 ms gives 100,
                            // 17500 ms gives 50 and 350 ms gives 1.
                            progressBar.setProgress(progress);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Finish
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Check if sound effects are enabled

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_action = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(sn_action);
                }
            }
        });

        // --> si toco el boton pausa

        ImageView button_pause = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag. The running timer stops itself at its next tick, at most about 100
        // ms later.
        button_pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Click action
                gifImageView.stopAnimation();
                // Check if sound effects are enabled

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_action = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_action);
                }
                isPaused = true;
            }
        });

        // --> si toco el boton izquierdo

        ImageView button_left = (ImageView) findViewById(R.id.left);
        button_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Click action
                isPaused = true;
                // Setting both flags makes sure a tick that arrives before finish completes
                // cancels the timer instead of touching the views.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_left = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken text is the pause phrase followed directly by the exercise name.
                    ttsManager.initQueue(sn_left + name);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Passing zero resources disables the switch animation, so Pause_24 replaces this
                // screen without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // --> el boton derecho no se usa

        ImageView button_right = (ImageView) findViewById(R.id.right);
        button_right.setVisibility(View.GONE);

        // --> to click on the close button

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The close button and the back key share the same behaviour: they show the exit dialog
        // and pause the countdown.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Click action
                DialogCerrarRutina dialogCerrarFinishClase =
                        new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // --> to click on the share button

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Click action
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser, and pauses the
                // countdown while that happens.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // The views and the TTS manager must be assigned before the first timer starts, because
        // onTick and onCountdownFinish use them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it visually shrink from the other side as the value
        // counts down from 100.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity24.this);

        // Timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Tick
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pause
                    cancel();
                }
            }

            public void onFinish() {
                // Finish
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, without waiting for the continue
        // button.
        countDownTimer.start();

        //Cargamos el interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial closes, a new one is requested, so the next exit has an ad ready
        // to show.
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
        // Restarts the GIF every time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour, so the back key never closes the screen directly; only
     * the dialog's exit button does.
     */
    @Override
    public void onBackPressed() {
        // Action on back press
        DialogCerrarRutina dialogCerrarFinishClase =
                new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog. Building an instance also shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed by the back key or an outside touch. As with
            // the close icon and the continue button, this leaves the countdown paused until the
            // continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target screen is started before this one finishes. The interstitial is
                    // only shown when the monthly flag is false; the nested checks for the other
                    // flags do nothing.
                    startActivity(new Intent(getApplicationContext(),
                            Clase12ActivityEntreno12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any remaining ticks before finish, matching how the left button leaves
                    // the screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }

    /**
     * Runs once the timer reaches zero. It resets the bar and label, stops the GIF, and then plays
     * the whistle and the spoken end message, each controlled by its own preference that defaults
     * to on.
     */
    private void onCountdownFinish() {
        // Update the progress bar and the text view
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // Check if pito effects are enabled
        if (sharedPref.getBoolean("pito", true)) {
            // Play the PITO sound effect

            SoundPool.playWhistle(getApplicationContext());
        }

        // Check if sound effects are enabled
        if (sharedPref.getBoolean("voz", true)) {
            // Text To Speech for ending the clase
            String tts = getResources().getString(R.string.end);
            ttsManager.initQueue(tts);
        }
    }


    /**
     * Requests new interstitial ad.
     */
    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device for the ads library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Sets up the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // Loads the banner only when the subscription check in onCreate has not hidden it. The
        // listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // mBottomBanner is assigned in onCreate, so the null check passes once onCreate has
        // completed.
        super.onResume();
        // Bottom Banner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Pauses the banner's ad activity while the screen is not in front. onResume resumes it.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending tick or finish callback from updating views or speaking
        // after the screen is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
