/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, an animated
 * GIF from assets and a 35-second countdown with a progress bar, plus optional spoken and whistle
 * cues. The pause, info, share and close actions only set isPaused; the running timer reads that
 * flag on its next 100 ms tick and cancels itself. Continue builds a new timer from the time last
 * recorded by a tick. Subscription flags in a private preference file decide whether banner and
 * interstitial ads appear, while the voice and whistle settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity27 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It drives both the initial timer length (duration * 1000 ms)
     * and the progress scale (millis / (duration * 10)).
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created in onCreate after the click listeners are registered. This works because those
     * listeners can only run once onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Checked by every tick of whichever timer is running. Setting it true stops the countdown
     * within one 100 ms interval, and timeRemaining keeps the last ticked value.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the exercise through the left arrow or the exit dialog. It stops
     * the timer the same way as isPaused, but only Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count reported by a tick. Continue uses it as the length of the replacement
     * timer. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioGif;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Obtain the shared Preference object
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in this private file, not in the default preferences that hold
        // the voice and whistle settings.
        return getApplicationContext().getSharedPreferences("MyPrfDB", Context.MODE_PRIVATE);
    }
    //Obtain the shared Preference edit object
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", Context.MODE_PRIVATE).edit();
    }

    //Check if subscribed or not
    public boolean getSubscribeItemValueFromPref(String id) {
        // Returns false for any subscription id that was never saved, so a user without a stored
        // flag is treated as not subscribed.
        return getPreferenceObject().getBoolean(id, false);
    }
    public void saveSubscribeItemValueToPref(String id, boolean bol) {
        // commit() writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(id, bol).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicioName = getResources().getString(R.string.man_m2_8 );
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif = ("man_m2_8.gif");
        ejercicioVideo = ("UsZvVJwWlQw");
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // These effectively final local copies are what the anonymous info listener captures and
        // forwards as extras.
        String ejercicioNameTemp = ejercicioName;
        String ejercicioDescTemp = ejercicioDesc;
        String ejercicioGifTemp = ejercicioGif;
        String ejercicioVideoTemp = ejercicioVideo;
        // Reads the whole GIF asset into memory for the GIF view. If the asset cannot be opened or
        // read, the exception is swallowed and the screen simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGifTemp);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses both the GIF and the countdown. The countdown
                // is resumed only through Continue, not on return.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);
                isPaused = true;
                MainActivity27 view = MainActivity27.this ;
                Intent intent = new Intent(MainActivity27.this,
                        DetailActCls.class);
                // The detail activity receives the title, description, GIF asset name and video id
                // under the keys titulo, desc, gif and video.
                intent.putExtra("titulo",ejercicioNameTemp);
                intent.putExtra("desc", ejercicioDescTemp );
                intent.putExtra("gif", ejercicioGifTemp );
                intent.putExtra("video",ejercicioVideoTemp);
                startActivity(intent);
            }
        });

        ImageView mImageViewHerramienta = findViewById(R.id.ejer27);
        mImageViewHerramienta.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // For example, 35 gives a 35000 ms countdown and a progress divisor of 350.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The dialog object is created only for what its constructor does. Its
                        // reference is not kept.
                        DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity27.this);
                    }
                }
        );

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The three subscription ids are checked in turn. Any one that is true hides the banner,
        // and only when none is set is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else  if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else  if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView mImageButtonContinuar = findViewById(R.id.continuar);
        mImageButtonContinuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Continue always replaces the current timer rather than resuming it,
                        // cancelling any old instance first so that two timers never update the
                        // views together.
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // If no tick has stored a value yet, this is 0 and the new timer starts
                        // already at its end.
                        long timeInMilliseconds = timeRemaining;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Pausing or cancelling only sets a flag, and the timer cancels
                                // itself on its next tick.
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Progress runs from 100 at the full duration down to 0. For
                                    // example, with duration 35 and 17500 ms left, 17500 / 350
                                    // gives 50.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            @Override
                            public void onFinish() {
                                onCountdownFinish();
                            }
                        };
                        countDownTimer.start();
                        // Voice cues default to on when the "voz" setting has never been saved.
                        if (sharedPref.getBoolean("voz", true)) {
                            String strSpeak = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(strSpeak);
                        }
                    }
                }
        );

        ImageView mImageButtonPausa = findViewById(R.id.pausa);
        mImageButtonPausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String strSpeak = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(strSpeak);
                        }
                        // The countdown stops on its next tick, keeping the remaining time for
                        // Continue.
                        isPaused = true;
                    }
                }
        );

        ImageView mImageButtonLeft = findViewById(R.id.left);
        mImageButtonLeft.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        // Setting both flags makes sure the timer stops before the activity is
                        // finished.
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioAnt = getResources().getString(R.string.pausa);
                            String strSpeak = ejercicioName;
                            // The spoken text is the pause string directly followed by this
                            // exercise's name.
                            ttsManager.initQueue(ejercicioAnt + strSpeak);
                        }
                        Intent intent = new Intent(MainActivity27.this, Pause_27.class);
                        startActivity(intent);
                        // A zero transition makes the switch to the pause screen appear instant.
                        // finish() then removes this screen from the back stack.
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

        ImageView mImageButtonRight = findViewById(R.id.right);
        // The right arrow is hidden, so on this screen the only way to move on from the exercise
        // is the left arrow.
        mImageButtonRight.setVisibility(View.GONE);

        ImageView mImageButtonClose = findViewById(R.id.buttonClose);
        mImageButtonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like back navigation, the close button shows the confirmation dialog and
                        // pauses the countdown and animation while it is open.
                        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity27.this);
                        gifImageView.stopAnimation();
                        isPaused = true;

                    }
                }
        );

        ImageView mImageButtonShare = findViewById(R.id.buttonShare);
        mImageButtonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(intent, "Share with"));
                    }
                }
        );

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress
        // decreases.
        progressBar.setRotation(180);
        // The progress bar and timer text must be bound before the countdown starts below, because
        // every tick writes to them.
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scale as the Continue timer, so a resumed countdown picks up the bar at
                    // the matching position.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts automatically as soon as the screen is created.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                // A new interstitial is loaded after each close, so one is ready for the next
                // exit.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible. onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView .stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is intercepted: instead of closing the screen, it shows the exit
        // confirmation and pauses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity27.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor. It has three outcomes:
     * dismiss, continue (also a dismiss) and leave the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A color value of 0 is fully transparent, so only the custom layout's own shape is
            // visible.
            dialog.getWindow ().setBackgroundDrawable ( new ColorDrawable(0) );
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mImageButtonClose = dialog.findViewById(R.id.buttonCerrar);
            Button mButtonCloseRutina = dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinueRutina = dialog.findViewById(R.id.buttonContinuar);

            mImageButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Leaving the routine opens the routine overview first. For non-subscribers it then
            // tries to show the interstitial, and finally finishes this screen.
            mButtonCloseRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno2.class);
                    startActivity(intent);
                    // The empty branches stand for subscribers, so that only users without any of
                    // the three subscriptions reach the interstitial.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else  if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    }
                    else {mInterstitialAd.show();}
                    // Stops the countdown so no further ticks update the views after the screen is
                    // closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            mButtonContinueRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached only through onFinish of a timer that ran to zero. It resets the bar, shows the end
     * text, stops the GIF and plays the enabled cues.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle is played unless the "pito" setting has been saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String strSpeak = getResources().getString(R.string.end);
            ttsManager.initQueue(strSpeak);
        }
    }

    private void requestNewInterstitial() {
        // Each request is built fresh with the same test device id as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for non-subscribers. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The banner field is set in onCreate even when the banner is hidden, so subscribers also
        // pass these lifecycle calls through to the hidden view.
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
        // Cancels the last timer created, whether it is the original or one started by Continue.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
