/*
 * Runs a 60-second rest countdown between two workout screens, showing the upcoming exercise's
 * title, an animated GIF read from the app assets, and a reversed progress bar with the seconds
 * left. The countdown is a CountDownTimer whose onTick writes timeRemaining and stops itself once
 * isPaused or isCanceled is set; the continue button builds a fresh timer from timeRemaining, so
 * pausing and resuming depend on those three fields being kept in step. When a timer finishes, it
 * optionally plays a whistle and speaks the next exercise name, then opens MainActivity4. The left
 * and right buttons skip to MainActivity3 or MainActivity4 instead. Banner and interstitial ads
 * appear unless the monthly subscription flag stored in preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Fields that describe the upcoming exercise. onCreate fills them from resources and a fixed
     * asset name, and the info screen, the speech and the skip buttons read them.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left button returns to MainActivity3. It is read from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the private preferences file that holds the subscription flags. These flags are
     * separate from the default preferences, which hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // admob device id for testing, add your test device id if you want to test ads on your device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Mode 0 is Context.MODE_PRIVATE. The file is opened through the application context, so the
     * same file is used from any activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written. A user with no stored flag is therefore
     * treated as not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String nombre){
        return getPreferenceObject().getBoolean(nombre, false);
    }

    /**
     * Uses commit(), which writes synchronously, so a read that follows this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String nombre, boolean value){
        getPreferenceEditObject().putBoolean(nombre, value).commit();
    }


    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    // duracion de descaso en seg
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause flag checked on every timer tick. Setting it does not stop the timer at once: the next
     * tick sees it and cancels, and timeRemaining keeps the last value recorded before the pause.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip buttons and by the exit dialog. Unlike a plain pause, it marks the countdown
     * as abandoned, so onStop will not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button uses it as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running. onStart then clicks continue automatically,
     * so a countdown interrupted by leaving the app resumes. A countdown the user paused stays
     * paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        // Asset file name passed to both the GIF loader and the detail screen.
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        TextView tv1 = (TextView) findViewById(R.id.titulo);
        tv1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array and handed to the view. If the asset cannot be
        // opened, the view is left without an image.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView iv = (ImageView) findViewById(R.id.ejer4);
        iv.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red in SRC_IN mode: the icon's shape is kept and its colours are
        // replaced.
        iv.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView iv1 = (ImageView) findViewById(R.id.image);
        iv1.setImageResource(R.drawable.clases_b_03);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout lin = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen for this exercise. The countdown is paused first, so it does not
        // run out while the user is reading. The title, description, GIF and video id travel as
        // extras.
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent returnIntent = new Intent(Pause_4.this, DetailActCls.class);
                returnIntent.putExtra("titulo", title);
                returnIntent.putExtra("desc", desc);
                returnIntent.putExtra("gif", gifFile);
                returnIntent.putExtra("video", videoId);
                startActivity(returnIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true, the banner is hidden and no banner ad is requested.
        // Otherwise setUpBottomBanner loads one.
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

        TextView tv = (TextView) findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);

        // Get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // set duracion del descaso en seg
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the falling progress value shrinks from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created once here. Every spoken cue in this activity queues text on
        // this same instance.
        ttsManager.init(this);

        // rest duration in seconds converted to milliseconds
        long time = duration * 1000;

        ImageView ibInfoTrx = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the info dialog, pausing the GIF and the countdown while it is shown.
        ibInfoTrx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_4.this);
            }
        });

        // Ticks every 100 ms. The displayed seconds are whole-second truncations: 59,950 ms shows
        // as 59.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left to a 0–100 share of the full rest. With duration 60 the
                    // divisor is 600, so 60,000 ms gives 100, 30,000 ms gives 50, and 599 ms gives
                    // 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels from inside the tick when paused or cancelled. Resuming therefore
                    // always needs a new timer; this one is not restarted.
                    cancel();
                }

            }

            // Both sound cues default to on when the user never set "pito" or "voz" in the default
            // preferences.
            public void onFinish() {
                //play whistle

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //speak next set

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                //move to next activity
                Intent returnIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(returnIntent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity together with the activities below it in
                // the task that share its affinity. The left and right buttons use finish()
                // instead, which closes only this one.
                finishAffinity();
            }
        }.start();

        ImageView ibCerrar = (ImageView) findViewById(R.id.buttonClose);
        // The close icon shows the same exit dialog as the back key and pauses the countdown
        // behind it.
        ibCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ibShare = (ImageView) findViewById(R.id.buttonShare);
        // Shares a plain-text store link through the system chooser, pausing the countdown while
        // the chooser is open.
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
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

        // Fabutton, continuar, pausar, izquiera y derecha

        ImageView ibContinue = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown. The flags are cleared first, so the new timer's ticks are not
        // cancelled. Any existing timer is cancelled before it is replaced, so two timers never
        // update the same views. This handler also runs from onStart after the activity was
        // stopped.
        ibContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before the new timer starts, because its first tick overwrites
                // timeRemaining.
                long m = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(m, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the original duration rather than m, so a resumed countdown
                            // continues on the same scale. For example, resuming at 20,000 ms
                            // shows progress 33, not 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and spoken exercise name,
                    // then MainActivity4, closing this activity and the ones beneath it.
                    public void onFinish() {
                        //speak next set

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        //move to next activity
                        Intent returnIntent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(returnIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView ibPause = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag. The running timer cancels itself on its next tick, at most about 100
        // ms later.
        ibPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView ibLeft = (ImageView) findViewById(R.id.left);
        // Goes back to MainActivity3. Setting both flags stops the timer on its next tick and
        // keeps onStop from scheduling a resume.
        ibLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // speak previous exercise
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }

                // move to previous activity

                Intent returnIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(returnIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ibRight = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity4 at once, speaking the upcoming
        // exercise name if voice cues are on.
        ibRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // speak next set
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // move to next activity
                Intent returnIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(returnIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // Interstitial ads

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The interstitial is set up once per activity. Its listener requests a new ad each time
        // one is closed, so a loaded ad can be ready for the next exit.
        mInterstitialAd.isLoaded();
        // Interstitial Ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Load Interstitial ads
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        // The GIF restarts every time the activity becomes visible, because onStop stops it.
        super.onStart();

        // for gif image
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, so the restart also speaks the continue cue
            // and reuses timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is captured. If the user paused, skipped or exited
        // first, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // for gif image
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // dialogo cerrar rutina

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // load Interstitial ads
    private void requestNewInterstitial() {
        // Every interstitial request carries the DEVICE_ID test-device entry.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads a single banner request. Both listener callbacks are empty, so the banner shows
     * whatever the ad library returns.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events.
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
        // The banner field is null-checked in the lifecycle methods. It stays null only if
        // findViewById found no banner view in the layout.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit dialog entirely inside its constructor. Callers only create an
     * instance and never keep a reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with the back key or an outside tap. In
            // those cases, as with the close icon and the continue button, the countdown stays
            // paused until the user presses continue.
            dialog.setCancelable(true);

            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ibClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the workout opens Clase11ActivityEntreno4. The interstitial is shown
                    // only when the monthly flag is false.
                    Intent returnIntent = new Intent(getApplicationContext(), Clase11ActivityEntreno4.class);
                    startActivity(returnIntent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as abandoned before finishing, so any tick still pending
                    // cancels the timer instead of updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The countdown stays paused until continue is pressed.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
