/*
 * Runs a 60-second rest countdown before the next exercise of a workout. onCreate fills the screen
 * with that exercise's name, GIF from assets and description, then starts a timer that updates a
 * seconds label and a reversed progress bar every 100 ms. The pause, info, share, close and skip
 * handlers set two shared flags, isPaused and isCanceled. The running timer checks these on each
 * tick and cancels itself, while the continue button starts a fresh timer from the last recorded
 * timeRemaining. When the countdown ends it may whistle and speak the exercise name, then opens
 * MainActivity2 and closes this screen with the activities beneath it; ads load only when the
 * stored monthly subscription key is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Name of the preferences file holding the subscription booleans read by
     * getSubscribeItemValueFromPref; the sound and voice settings live in the default preferences
     * instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest built in this class as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Texts and asset names for the upcoming exercise; ejercicio0Name is spoken when going back
     * through the left button, ejercicioName when moving forward or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Used both to build the timer length and to scale remaining milliseconds onto the progress
     * bar.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * isPaused halts the countdown until continuar restarts it, and isCanceled marks that the
     * screen is being left. A tick that sees either flag set cancels its own timer, so handlers
     * stop the countdown by setting a flag rather than by cancelling the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last live tick; continuar restarts from this value, and it stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was live, so onStart resumes it once, and never after
     * a pause the user chose.
     */
    private boolean resumeOnStart = false;


    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is MODE_PRIVATE; going through the application context makes every caller read the
     * same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a device with no stored purchase is treated as
     * unsubscribed and is shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields read the same string resource, so going back and going forward announce
        // the same name.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets and handed to the view as bytes; if the
        // asset cannot be opened, the view stays without animation and the rest of the screen
        // still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String title;
        final String desc;
        final String gif;
        final String video;

        title = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen sets isPaused, so the next tick cancels the countdown
                // and the user must press continuar to resume.
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is stored true, and an ad is requested
        // only when it is false. The inner checks run only inside the true branch and hide the
        // same view again.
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

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the direction in which the bar drains as its progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The activity is passed as context here; speech is queued later through initQueue.
        ttsManager.init(this);

        // Countdown length in milliseconds
        final long timeRemainingInSeconds = (duration) * 1000;


        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog instance is not kept; isPaused is already set, so the timer halts
                // while the dialog is up.
                DialogInfoClase9Entreno14 cuadro = new DialogInfoClase9Entreno14(Pause_2.this);
            }
        });

        // Start a new CountdownTimer
        countDownTimer = new CountDownTimer(timeRemainingInSeconds, 100) {
            // With duration 60, progress is millis / 600, so 60000 ms gives 100, 30000 gives 50
            // and 599 gives 0. The label truncates to whole seconds, so 59999 ms displays 59.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update TextView for seconds on the clock (i.e. 59, 58, 57...)
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled tick stops this timer, and timeRemaining keeps the
                    // value from the last live tick for continuar to use.
                    cancel();
                }
            }

            public void onFinish() {
                // Both sound settings default to true when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voice control-------------Method calling-----TTS Mean Text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task that
                // share its affinity, so back from MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close asks for confirmation and pauses the countdown. Dismissing the dialog with
                // its close or continue button leaves the timer stopped until continuar is
                // pressed.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first because the chooser takes the user away from
                // this screen.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // After the spoken cue, both flags are cleared before the new timer starts, so
                    // its first tick is not cancelled at once.
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemainingInSeconds = timeRemaining;

                // Start a new CountdownTimer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the stored milliseconds while keeping the 60-second scale: pausing
                // at 42300 ms starts this timer at 42300, and progress reads 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemainingInSeconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update TextView for seconds on the clock (i.e. 59, 58, 57...)
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: an optional whistle and spoken name, then
                    // MainActivity2 replaces this screen and the lower activities of the task.
                    public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ttsText = ejercicioName;
                                ttsManager.initQueue(ttsText);
                            }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer itself is cancelled on its next tick.
                isPaused = true;
                // Voice control-------------Method calling-----TTS Mean Text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the next tick cancel the timer, so it cannot reach
                // onFinish and open MainActivity2 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                // Voice control-------------Method calling
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicio0Name;
                    ttsManager.initQueue(ttsText);
                }
                Intent intent = new Intent(Pause_2.this,
                        com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish, unlike the finishAffinity used when the countdown ends, leaves
                // earlier activities in the back stack.
                finish();
            }
        });

         ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Skips the rest of the pause and goes straight to MainActivity2, announcing
                    // the same exercise the countdown would.
                    isPaused = true;
                    isCanceled = true;
                    // Voice control-------------Method calling-----TTS Mean Text to speech
                    if (sharedPref.getBoolean("voz", true)) {
                            String ttsText = ejercicioName;
                            ttsManager.initQueue(ttsText);
                        }
                    Intent intent = new Intent(Pause_2.this,
                            com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity2.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });


        // The interstitial is loaded up front so it is ready when the user leaves through the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new request, so another is loading for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Load ads into Interstitial Ads
        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity comes into view, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click on continuar reuses its restart path: the flags are cleared and a
            // new timer starts from timeRemaining, with its spoken cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resumption; if the user had paused or was leaving,
        // the timer stays stopped when the activity returns. Cancelling here stops it at once
        // instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave right away; it opens the same confirmation dialog as the close
        // button and pauses the countdown.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class lets its handlers reach the activity's flags, preferences and interstitial.
     * Constructing it builds and shows the dialog at once, and callers never store the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also dismisses it, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            // Transparent window background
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
                    // Leaving returns to Clase12ActivityEntreno7 and shows the interstitial only
                    // when the monthly key is false. isCanceled makes any tick still running stop
                    // the timer before finish ends this screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno7.class));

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
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    /**
     * Called once from onCreate and again each time an interstitial closes; each request carries
     * the test device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Create Banner Ads which is placed at bottom of the activity
     */
    private void setUpBottomBanner() {
        // Called only from onCreate when the monthly key is false; both listener callbacks are
        // empty.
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

    // Resume the AdMobView
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle here even when it was hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause the AdMobView
    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner activity while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy the AdMobView
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed, including after finish or
        // finishAffinity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();

        }
    }
}
