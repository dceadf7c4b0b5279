/*
 * Runs the ten-second rest screen shown before a giant-set exercise: it plays the exercise's
 * animation, counts down on a text label and a progress bar, then whistles, speaks the exercise
 * name and opens MainActivity6. Pausing, the info screens, the close dialog and navigation only
 * set the shared isPaused/isCanceled flags, and the running timer cancels itself on its next tick
 * when it sees them. The continue button rebuilds a timer from timeRemaining, the last value a
 * tick stored. onStop and onStart use resumeOnStart to stop a running countdown when the screen is
 * hidden and restart it on return. Banner and interstitial ads are shown unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags; the whistle and voice
     * settings come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Countdown length in seconds; also the divisor base for the progress value, so changing it
     * rescales the bar automatically.
     */
    private int duration;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private TextView textView;

    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    /**
     * Registered as a test device in each ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the exercise before this rest; spoken only when the user goes back with the left
     * button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private TTSManager ttsManager = null;

    /**
     * Set by every handler that stops the countdown; a tick that sees it cancels its own timer
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen; unlike isPaused it keeps onStop from scheduling an
     * automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused, up to about 100 ms stale; the
     * continue button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored subscription sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded; the result is not used.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicioName is both the screen title and the phrase spoken when the countdown ends or
        // the user skips ahead.
        ejercicio0Name = this.getResources().getString(R.string.man_m1_7);
        ejercicioName = this.getResources().getString(R.string.man_m1_22);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";


        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The asset is read fully into memory before GifImageView can play it; if it cannot be
        // opened the screen continues without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ej = (ImageView) findViewById(R.id.ejer6);
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_01);

        // Copied into final locals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and pausing keep the countdown from finishing and
                // navigating away while the detail screen is on top; on return the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // find the banner AdView defined in the layout.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // check for the Monthly subscription.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner is hidden and the nested
            // checks just repeat that, and when it is false the banner is loaded whatever the
            // biyearly and yearly flags hold.
            mBottomBanner.setVisibility(View.GONE);

            //check for the Biyearly subscription.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                //check for the Yearly subscription.
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds; with the progress formula below any positive value still maps the bar from
        // 100 down to 0.
        duration = Integer.parseInt("10"); //The duration in seconds

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 10 × 1000 gives 10,000 ms; with a 100 ms interval the timer ticks about a hundred times.
        long millisInFuture = duration * 1000; // 10 seconds
        long countDownInterval = 100;          // 100 milliseconds


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown, which stays paused after the
                // dialog closes until continue is pressed.
                new DialogInfoGiantSet(Pause_6.this);
            }
        });


        // Built and started at once, so the countdown begins as soon as the screen is created.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                // Pause, navigation and the close dialog set flags instead of holding the timer,
                // so the cancel happens here on the next tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration × 10 yields percent of the total: with 7,350 ms left,
                    // 7,350 / 100 = 73.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Stored only on unpaused ticks, so it holds the value the continue button
                    // should restart from.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Whistle and voice each default to on when the user never changed the setting.
            public void onFinish() {

                // Sound pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it with the same affinity,
                // so back from the next exercise does not return to this rest.
                finishAffinity();

            }
        }.start();


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first and the countdown paused after; both run in the same
                // click, so no tick falls in between.
                new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the share chooser closes until continue is
                // pressed.
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The other handlers only flag the old timer for cancellation, so it is cancelled
                // here and a fresh timer is built from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                // Speaking the resume phrase and restarting the animation happen on every press,
                // including the automatic one from onStart.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarting from the stored remainder keeps the total rest at the original
                // length: paused at 6,400 ms, the new timer runs 6,400 ms.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;          // 100 milliseconds

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {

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

                    // Same ending as the first timer: optional whistle and spoken name, then
                    // MainActivity6 with the earlier activities finished.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }


                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });


        //**************************BOTON PAUSA**************************//


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer notices it within one 100 ms
                // interval and cancels itself.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and also keeps onStop from scheduling a
                // resume while this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so only this activity is closed before the
                // previous exercise screen shows.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping ahead stops the countdown the same way as going back, but opens the
                // next exercise without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);


                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //ADMOB ANUNCIOS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created here but only shown from the close dialog's exit button for
        // users without the monthly flag.
        mInterstitialAd.setAdUnitId(this.getResources().

                getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so a later exit has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // First load, started during onCreate so the ad may be ready before the user exits.
        requestNewInterstitial();
    }


    /**
     * The animation restarts on every return, even when the countdown stays paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Pressing continue programmatically reuses its logic: it cancels any old timer and
            // starts a new one from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Runs when the screen is hidden; a countdown that was running is stopped here and marked for
     * resumption, and is not left to finish in the background.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-exit dialog in its constructor; creating an instance is all a
     * caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Closing only dismisses; the countdown remains paused until continue
                            // is pressed.
                            dialog.dismiss();
                        }
                    });

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // isCanceled below keeps the countdown from resuming its own
                            // navigation; then the dialog is dismissed and this activity finished.
                            startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));

                            // As with the banner, only the monthly flag matters: the inner checks
                            // do nothing, and any user without it is shown the interstitial.
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                //check for the Biyearly subscription.
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    //check for the Yearly subscription.
                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                    }
                                }
                            } else {
                                mInterstitialAd.show();
                            }
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                        }
                    });

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Continue in the dialog just dismisses it; it does not restart the
                            // countdown.
                            dialog.dismiss();
                        }
                    });

            dialog.show();


        }
    }


    /**
     * Each request includes the test device so that device receives test ads.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().

                addTestDevice(DEVICE_ID).

                build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is false; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();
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
        // The null check covers a resume before onCreate assigned the banner.
        super.onResume();
        // resume Ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner's activity while the screen is not in the foreground.
        super.onPause();
        // pause Ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        // Destroy Ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
