/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF from
 * assets, counts down a fixed number of seconds on a text view and a reversed progress bar, and
 * when time runs out plays a whistle and a spoken cue, then replaces itself with P2. Pause,
 * continue, close, skip and back controls all act through the shared isPaused and isCanceled
 * flags, which each timer tick reads before it either updates the display or cancels itself.
 * Continue builds a fresh timer from timeRemaining. onStop and onStart pause and resume a running
 * countdown while the activity is in the background. A bottom banner is loaded, and the
 * interstitial is shown on exit, only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on both kinds of ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise length in seconds. It also scales the progress value so the bar runs from 100 down
     * to 0.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Timers are never stopped directly through these flags. Each tick reads them and cancels
     * itself, so a pause takes effect at the next 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue and the automatic resume
     * in onStart restart from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Exercise data assigned once in onCreate; ejercicioNext is the name spoken as the upcoming
     * exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Opens the subscription preference file through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public  boolean getSubscribeItemValueFromPref(String subscribeItemName) {
        return getPreferenceObject().getBoolean(subscribeItemName, false);
    }

    public  void saveSubscribeItemValueToPref(String subscribeItemName, boolean value) {
        // commit writes synchronously before it returns.
        getPreferenceEditObject().putBoolean(subscribeItemName, value).commit();
    }


    //introducción//
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the animation and sets isPaused, so the running
                // timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(M1.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory. On IOException the catch does nothing, so the
        // view stays empty while later start and stop calls carry on.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Local copies that the anonymous listener below can capture, since it needs effectively
        // final values.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the extras "titulo", "desc", "gif" and "video"; gif
                // carries the asset file name and video an identifier string.
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
        // Default preferences hold "voz" (spoken cues) and "pito" (whistle); both are treated as
        // enabled when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        //banner//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The inner biyearly and yearly
        // checks set the same GONE state, so only the monthly flag decides whether
        // setUpBottomBanner runs.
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

        //button continue
        ImageView Continue = findViewById(R.id.continuar);
        Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any existing timer is cancelled before the new one is created, so two timers
                // never update the display at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining with 100 ms ticks. For example, a pause at 20400 ms
                // resumes showing 20, with progress 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millis) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millis / 1000));
                            // With duration 35, duration * 10 is 350, so 35000 ms gives 100 and
                            // 3500 ms gives 10 after integer division.
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        //buttón pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // Only isPaused is set, so onStop treats this as a user pause and does not
                // schedule an automatic resume.
                isPaused = true;
            }
        });

        //buttón close//
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close sets both flags. The dialog's continue button only dismisses the dialog,
                // so the countdown stays stopped until the on-screen Continue button is pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip cancels the countdown and opens P2 without calling finish(), so this
                // activity stays on the back stack with its timer stopped.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String toastText = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + toastText);
                }
                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose2 = (ImageView) findViewById(R.id.buttonClose);
        buttonClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                // Unlike the left button, this sets only isPaused.
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Progressbar//
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the falling progress value drain from the opposite end.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);

        // Setting up the text-to-speech manager//
        ttsManager = new TTSManager();
        ttsManager.init(M1.this);

        // Countdown timer//
        long millis = duration * 1000;

        // The first timer starts here, so textView and progressBar must already be assigned above,
        // because ticks use them. With 35 seconds it runs for 35000 ms.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millis) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millis / 1000));
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // Banner full_screen//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, the next one is loaded.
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
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking Continue programmatically, so the same restart code runs,
            // including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here. A countdown the user paused or cancelled
        // is left as is, so returning to the screen does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of leaving, and it only pauses the countdown.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // Play a sound and a text-to-speech alert when the countdown finishes
    private void onCountdownFinish() {
        // Clears the bar, whose last tick may have left a value above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String toastText = ejercicioNext;
            ttsManager.initQueue(textToSpeak + toastText);
        }
        // Start the next activity
        Intent i = new Intent(M1.this, P2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //ADS//
    private void setUpBottomBanner() {
        // Each banner load builds its own request carrying the test device id.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        super.onResume();
        // on resume, resume the banner, too
        if (mBottomBanner != null) {
            // Forwards the lifecycle to the banner so it pauses and resumes with the activity.
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        // on pause, pause the banner, too
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        // on destroy, destroy the banner, too
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // Call to request a new interstitial ad

    private void requestNewInterstitial() {
        // A new request is built for each interstitial load, including every reload after a close.
        AdRequest adRequest3 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest3);
    }
    // Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it just as the close and continue buttons do,
            // leaving the pause flags as the caller set them.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the workout overview screen, then shows the interstitial only
                    // when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown; then the dialog is dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The dialog appears as soon as it is constructed, while the caller then stops the
            // animation and sets its flags.
            dialog.show();
        }
    }
}
