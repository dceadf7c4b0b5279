/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from the
 * app's assets, then counts down 35 seconds with a numeric label and a progress bar. The isPaused
 * and isCanceled flags are shared by every button handler and by the timer, which cancels itself
 * on its next tick once either flag is set; resuming builds a new timer from the last remaining
 * time. When the countdown ends, or the user steps forward or back, the screen can whistle and
 * speak, opens a pause screen, and closes itself. Subscription flags stored in preferences decide
 * whether banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that leaves or interrupts the exercise; the running timer checks it on
     * each tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user moves to another screen or exits, so a pending tick stops the timer
     * instead of updating the views.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran while not paused. Resuming starts the new timer
     * from this value, so it starts at 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes the countdown after the
     * activity becomes visible again but leaves a user-chosen pause alone.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches; both
     * count as on when missing.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise data filled in onCreate and passed to the detail screen and to the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Opens the subscription preference file in private mode (0), visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been saved, so a user without a stored flag is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is used only in portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        // Name of a file in the app's assets, read below as raw bytes for the GIF view.
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";
        ejercicioNext = getResources().getString(R.string.barra_m2_17);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the exception is caught and the screen continues
        // without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
       // Final copies so the anonymous click listener below can capture them.
       final String titulo1 =ejercicioName;
        final String desc =ejercicioDesc;
        final String gif =ejercicioGif;
        final String video =ejercicioVideo;
        ImageView eq1 = findViewById(R.id.ejer9);
        eq1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Opens the exercise detail screen and pauses the countdown and animation first, so the
        // time does not keep running while the user reads.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
       // Exercise length in seconds; both timers turn it into milliseconds (35 gives 35000).
       duration = Integer.parseInt(("35"));
       ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity9.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // checks hide it again. When it is false the banner is loaded whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }
        ImageView continuar = findViewById(R.id.continuar);
        // Resume handler: clears both flags and replaces any existing timer with a new one
        // counting down from timeRemaining, at 100 ms ticks.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationMillis = timeRemaining;

                // The old timer is cancelled so two timers never update the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds to a 0 to 100 scale: duration*10 is 350
                            // for 35 seconds, so 35000 ms gives 100, 12345 ms gives 35, and the
                            // last ticks give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the timeRemaining variable
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Pause the timer when isPaused is true or isCanceled is true
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speak the text with setText
                if (sharedPref.getBoolean("voz", true)) {
                    final String setText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(setText);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops at its next tick, within about 100 ms, and
        // timeRemaining keeps the last value for the resume handler.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String setText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(setText);
                }
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the previous pause screen, announcing this exercise's name. isCanceled is
        // set before finish so a tick that is still queued cancels the timer instead of updating
        // the views.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String setText = getResources().getString(R.string.pausa);
                    final String Exercise = ejercicioName;
                    ttsManager.initQueue(setText + Exercise);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips ahead to the next pause screen, announcing the next exercise, the same way the
        // countdown ends.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String setText = getResources().getString(R.string.pausa);
                    final String Exercise = ejercicioNext;
                    ttsManager.initQueue(setText + Exercise);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation dialog and pauses the exercise behind it. Dismissing the
        // dialog does not resume; the user has to press continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DialogCerrarRutina(MainActivity9.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the exercise and opens the system chooser to share the app's store page as plain
        // text.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView =findViewById(R.id.timer);
        // The speech manager is created after the listeners are attached; they use it only when
        // clicked, by which time it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 seconds become 35000 ms. This first timer uses the same tick logic as the resume
        // handler and starts straight away.
        long durationMillis = duration*1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // Update the timeRemaining variable
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Pause the timer when isPaused is true or isCanceled is true
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // The interstitial is shown only from the exit dialog, and only for non-subscribers.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads the next ad as soon as one is closed, so a fresh one is ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before resuming so a later onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so resuming after the activity returns to view
            // builds the new timer in the same way as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is stopped and marked for resume; if it was already paused or
        // canceled, it stays that way when the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit dialog from its constructor, so creating an instance is all a
     * caller has to do. The close and continue buttons only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit: opens the class screen, marks the exercise canceled and finishes this
            // activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leave the routine and go back to the class screen
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno2.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // when it is false, and the nested reads have no effect on the result.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the same exit dialog as the close button
        // and pauses while the dialog is open.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. The bar is set to 0 because the last tick can leave a
     * small value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Both cues are optional and read from the default preferences; a missing setting counts
        // as on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String setText = getResources().getString(R.string.pausa);
            final String Exercise = ejercicioNext;
            ttsManager.initQueue(setText + Exercise);
        }
        // A zero-duration transition swaps to the pause screen without animation, and finish
        // removes this screen from the back stack.
        startActivity(new Intent(MainActivity9.this, Pause_10.class));
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Requests a banner ad and attaches a listener whose callbacks do nothing; the banner is
        // loaded only for users without the monthly flag.
        final AdRequest adBuild = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adBuild);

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
        // The banner view comes from the layout; forwarding the activity's lifecycle to it lets
        // the ad view pause, resume and release itself along with the screen.
        if (null != mBottomBanner)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner)
            mBottomBanner.destroy();
    }


    /**
     * Builds a new ad request for the interstitial; called once in onCreate and again each time a
     * shown ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Request New Interstitial
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

}
