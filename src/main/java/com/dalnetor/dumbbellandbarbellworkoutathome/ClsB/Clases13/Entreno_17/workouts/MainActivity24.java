/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a GIF read from assets
 * and a 35-second countdown with a progress bar and a seconds label, plus an optional whistle and
 * spoken cues. The info, pause, share, close and back actions set isPaused, and the running timer
 * then cancels itself on its next tick. Resume builds a new timer from timeRemaining, the last
 * millisecond value a tick recorded. The left arrow opens Pause_24 and finishes this screen, while
 * the close dialog's exit returns to Clase13ActivityEntreno17. Subscription flags in the "MyPrfDB"
 * preferences decide whether the bottom banner and the exit interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; the info screen receives copies of these values as
     * intent extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Pause flag checked by every tick; when true the tick cancels its timer, so timeRemaining
     * keeps its last recorded value.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the left arrow or the exit dialog; like isPaused, it makes
     * the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran while not paused; resume starts the new timer
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Reassigned on each resume after the previous timer is canceled, so onDestroy cancels
     * whichever timer is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Default shared preferences, read for the "voz" (voice) and "pito" (whistle) toggles, both of
     * which default to true.
     */
    private SharedPreferences sharedPref;

    /**
     * Subscription flags live in this separate preferences file, opened with mode 0 (private), not
     * in the default preferences used for the sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a user with no stored subscription is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //AdMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, which keeps the countdown from being rebuilt by a rotation-driven
        // recreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Ejercicio
        ejercicioName = getResources().getString(R.string.man_m3_25);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_25);
        ejercicioGif = "man_m3_25.gif";
        ejercicioVideo = "J9K7aiY9dY0";

        //Título
        final TextView texto_punto_titulo = (TextView) findViewById(R.id.titulo);
        texto_punto_titulo.setText(ejercicioName);

        // Imagen, Gif & Video
        final ImageView image_punto = (ImageView) findViewById(R.id.image);
        image_punto.setImageResource(R.drawable.clases_b_09);
        // The GIF bytes are read from the assets folder by file name and handed to the view; if
        // the read throws, the view is left without an animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] ejerciciogif_ = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(ejerciciogif_);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Opening the info screen pauses the countdown, and it stays paused after returning until
        // the resume button is pressed, even though onStart restarts the GIF.
        LinearLayout infoclick = (LinearLayout) findViewById(R.id.info);
        infoclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                MainActivity24 loginActivity = MainActivity24.this;
                Intent detailintent = new Intent(MainActivity24.this, DetailActCls.class);
                detailintent.putExtra("titulo",title);
                detailintent.putExtra("desc",description);
                detailintent.putExtra("gif",gif);
                detailintent.putExtra("video",video);
                loginActivity.startActivity(detailintent);
            }
        });
        //Icono
        ImageView image = (ImageView) findViewById(R.id.ejer24);
        image.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it also drives the progress formula in both timer setups.
        duration = Integer.parseInt("35");

        //INFORMACION
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno10 info_ = new DialogInfoClase9Entreno10(MainActivity24.this);
            }
        });
        //Banner Abajo
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        boolean statesubs1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (statesubs1) {
            mBottomBanner.setVisibility(View.GONE);
            boolean statesubs2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (statesubs2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean statesubs3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (statesubs3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //BOTONES
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Restarts the GIF and clears both flags so the new timer's ticks update the
                // display again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and starts a fresh one from the last recorded
                // remaining time.
                long countDownDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks arrive every 100 ms. The label shows whole seconds, e.g. 12 340 ms / 1000
                // = 12.
                countDownTimer = new CountDownTimer(countDownDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to 0–100 for the full duration: with
                            // duration 35 the divisor is 350, so 35 000 ms gives 100 and 17 500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg2 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this runs only on a click,
                    // after onCreate has finished.
                    ttsManager.initQueue(msg2);
                }
            }
        });
        // Pausing only sets the flag; the timer itself is canceled on its next tick, at most about
        // 100 ms later.
        ImageView pausa_ = (ImageView) findViewById(R.id.pausa);
        pausa_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg2);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Leaving to the rest screen sets both flags so the running timer cancels itself. The
        // spoken text is the "pausa" string followed directly by the exercise name.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Voz
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg2 = getResources().getString(R.string.pausa);
                    String msg3 = ejercicioName;
                    ttsManager.initQueue(msg2+msg3);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // A transition of 0, 0 switches to Pause_24 with no animation before this activity
                // finishes.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // The forward arrow is hidden on this screen.
        right.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the pause flag is set right after
                // it opens.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and opens a system chooser for a plain-text link to the
        // app's store page.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTSManager must be initialized before the first timer starts, because onFinish and the
        // resume handler pass text to it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds × 1000 = 35 000 ms for the first run; later runs use timeRemaining instead.
        int countDownDuration = duration * 1000;
        countDownTimer = new CountDownTimer(countDownDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //AdMob
        final Context context = getApplicationContext();
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Reads the load state before any request has been made; the value is not used afterward.
        boolean interstitial = mInterstitialAd.isLoaded();
        // Notice that the Ad is a Global variable so it can be reached from the "if" statement in the "onClick( )" method
        //request a new ad once the previous one has been closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    } // FIN ONCREATE

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; these callbacks do not touch the
        // timer.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // In case the "System Menu Back Button" is pressed
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs from whichever timer reaches zero: it empties the bar, shows the end text, stops the
     * GIF, and plays the whistle and speaks the end text if their toggles are on.
     */
    private void onCountdownFinish () {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        //Pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String msg2 = getResources().getString(R.string.end);
            ttsManager.initQueue(msg2);
        }
    }
    /**
     * Builds a fresh request on each call; it runs once at startup and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * The listener's callbacks are empty, so loading the banner has no further effect on this
     * screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Canceling stops further ticks or onFinish from touching views after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Confirm-exit dialog shown by the close button and by Back. Building it displays it; the
     * caller does not keep a reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back dismisses the dialog like the close icon
            // does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit opens the workout list and shows the interstitial when the monthly flag is
            // false. When that flag is true, no ad is shown whatever the other flags hold.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno17.class));
                    boolean statesubs1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (statesubs1) {
                        boolean statesubs2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (statesubs2) {
                            boolean statesubs3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //AdMob
                        mInterstitialAd.show();
                    }
                    // Makes the running timer cancel on its next tick; then the dialog is dismissed
                    // and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog; isPaused stays true, so the countdown resumes
            // only through the resume button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
