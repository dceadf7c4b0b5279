/*
 * Runs a ten-second "get ready" countdown before a superset exercise, with the exercise GIF, title
 * and controls to pause, resume, skip back, skip ahead, share or quit. A library CountDownTimer
 * ticks every 100 ms and updates the digits and a progress bar. The button handlers and lifecycle
 * callbacks share the isPaused, isCanceled and timeRemaining fields: setting a flag makes the
 * running timer cancel itself on its next tick, and resuming builds a new timer from
 * timeRemaining. When the countdown ends it can whistle and speak the exercise name, then opens
 * MainActivity6. Banner and interstitial ads load only when the stored monthly subscription flag
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds one countdown at a time in countDownTimer; every pause path sets a flag instead of
 * cancelling directly, so the timer always stops from inside its own onTick.
 */
public class Pause_6 extends AppCompatActivity {

    // replace this value with your device id in String (It should be capital
    // characters)
    //replace here your device id
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Created in onCreate before the timer starts, so the timer's onFinish and the buttons can
     * always queue speech.
     */
    private TTSManager ttsManager = null;

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Bottom Banner Obj
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        // Each call opens a fresh editor, so callers must commit it themselves.
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {

        // A key that was never saved reads as false, so a new install counts as not subscribed and
        // gets ads.
        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean val) {
        // commit() writes synchronously and blocks until the file is saved.
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    /**
     * Default app preferences, read for the "pito" and "voz" keys that switch the whistle and the
     * spoken cues.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Countdown length in whole seconds; also used as the scale for the progress bar in every
     * tick.
     */
    private int duration;

    /**
     * Set by pause, info, share, close, back and onStop; the timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen by left, right or the exit button, so a later tick cannot
     * keep running.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Last remaining milliseconds seen by a running tick; the resume button starts a new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it automatically; a
     * manual pause is not undone.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m6_2);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";


        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {

            // The whole GIF asset is read into memory from the assets folder; if it cannot be
            // read, the catch leaves the view without an image and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView imageCentral = (ImageView) findViewById(R.id.ejer6);
        imageCentral.setImageResource(R.drawable.ic_ejercicios);
        imageCentral.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageSonido = (ImageView) findViewById(R.id.image);
        imageSonido.setImageResource(R.drawable.clases_b_07);


        // Final copies so the anonymous click listener below can capture them.
        final String title2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; because isPaused is already true when
        // onStop runs, the timer stays paused after returning until the resume button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Make Banner view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; only when it is false is an ad
        // request made.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get values from shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds, so durationMs below is 10000.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationMs = duration * 1000;

        ImageView infoSuperSet = (ImageView) findViewById(R.id.buttonInfoClases);
        // The superset info dialog also pauses the countdown; nothing here resumes it.
        infoSuperSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_6.this);
            }
        });

        countDownTimer = new CountDownTimer(durationMs, 100) {

            public void onTick(long millisUntilFinished) {

                // A tick while paused or canceled cancels this timer, so pausing takes effect
                // within one 100 ms interval.
                if (!isPaused && !isCanceled) {

                    // Integer division floors the seconds, e.g. 9950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns remaining ms into a percentage of the full
                    // run: with 10 s the divisor is 100, so 10000 ms gives 100 and 4300 ms gives
                    // 43, which fits the default ProgressBar maximum of 100.
                    int val = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(val);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {

                // Both keys default to true, so the whistle and voice play unless the user turned
                // them off.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String resultado = ejercicioName;
                    ttsManager.initQueue(resultado);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the screens below it in the task
                // that share its affinity, unlike the left and right buttons, which close only
                // this one.
                finishAffinity();
            }

        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting is confirmed through a dialog; the countdown is paused while it shows
                // and stays paused if the dialog is dismissed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Create the text message with a string
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store link as plain text through the system chooser; the
                // countdown pauses first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                // Create intent to show the chooser dialog
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }

        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spoken only when the "voz" setting is on; this handler also runs from onStart,
                // so an automatic resume is announced too.
                if (sharedPref.getBoolean("voz", true)) {
                    String resultado = getString(R.string.sn_weiter);
                    ttsManager.initQueue(resultado);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling first keeps two timers from ticking and finishing at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a new timer for the time left, e.g. 4300 ms, while the progress bar still
                // uses the full duration, so it continues from 43 rather than refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int val = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(val);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    // Same finish behaviour as the first timer: optional whistle and voice, then
                    // the next exercise screen.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String resultado = ejercicioName;
                            ttsManager.initQueue(resultado);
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

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself on its next tick and
                // timeRemaining keeps the last value for resuming.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resultado = getString(R.string.sn_pause);
                    ttsManager.initQueue(resultado);
                }


            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer before leaving; the voice names the previous
                // exercise held in ejercicio0Name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resultado = ejercicio0Name;
                    ttsManager.initQueue(resultado);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity6, as the
                // finished timer would, but closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resultado = ejercicioName;
                    ttsManager.initQueue(resultado);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so one is ready the next
        // time the exit button is used.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF that onStop halted.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the resume button's handler so the restart follows the same path,
            // including the new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for automatic resume; a countdown the
        // user already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no ticks should arrive while the screen is not visible.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it opens the same quit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance creates and shows the dialog at once; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it with the countdown
            // still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to Clase7ActivityNivel_2 and shows the interstitial only
                    // when the monthly flag is false.
                    Intent intent2 = new Intent(getApplicationContext(),
                            Clase7ActivityNivel_2.class);
                    startActivity(intent2);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //This line is when the app ins't subscribed
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as canceled so no later tick can restart it before the
                    // screen closes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that lists DEVICE_ID as a test device and loads it into the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    private void setUpBottomBanner() {
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loaded only from onCreate when the monthly flag is false; the empty listener methods
        // below do nothing.
        mBottomBanner.loadAd(adRequest);

        // Listen ad requests for debug propose
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is paused, resumed and destroyed along with the activity; the null checks
            // cover the case where the banner view was never found.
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
}
