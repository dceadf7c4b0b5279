/*
 * Runs a 90-second rest countdown ahead of the next exercise in a giant-set routine. It shows that
 * exercise's title and GIF, and a CountDownTimer ticking every 100 ms updates a seconds label and
 * a progress bar. When the timer finishes, it optionally whistles and speaks the exercise name,
 * then opens MainActivity10 and closes this task's activities. Pausing works through the isPaused
 * and isCanceled flags that each tick checks. Resuming builds a fresh timer from timeRemaining,
 * and onStop/onStart use resumeOnStart to pause and resume across backgrounding. A bottom banner
 * and an interstitial ad load unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It sets the timer length and is also the divisor in the progress
     * formula, so both stay consistent if it changes.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Pausing stops a running countdown through these flags: each tick checks them and cancels
     * itself. timeRemaining holds the last tick's value, so a
     * resumed timer can continue from it.
     */
    private boolean isPaused = false;
    /**
     * isCanceled marks a permanent stop (leaving the screen), while isPaused alone is a pause that
     * continuar can undo. onStop checks both before scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a timer was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Subscription flags live in this file, separate from the default preferences that hold the
     * "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicioName is the upcoming exercise, spoken on finish or on skipping right;
     * ejercicio0Name is spoken when going back left.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    //define device id
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a device with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String item_PackageName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item_PackageName, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = (getResources().getString(R.string.man_m6_3));

        ejercicioName = (getResources().getString(R.string.barra_m6_8));

        ejercicioDesc = (getResources().getString(R.string.Desc_barra_m6_8));

        ejercicioGif = ("barra_m6_8.gif");

        // Handed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = ("w8tq3-9aLWc");

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into bytes. An IOException leaves the view without animation
        // and does not stop the setup that follows.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejer = findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with red.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // These locals are captured by the info click listener below with the values they hold
        // here.
        String titu = (ejercicioName);
        String des = (ejercicioDesc);
        String g = (ejercicioGif);
        String v = (ejercicioVideo);

        //Info
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused, so the next tick cancels the
        // timer. Because isPaused is already true, onStop will not set resumeOnStart, and the user
        // must press continuar after returning.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);}});

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; in every other case
        // setUpBottomBanner loads it.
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

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches; each reads as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempo = ("90");
        duration = Integer.parseInt(tiempo);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw its fill from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTS is initialised before the timer and buttons can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 90 seconds times 1000 gives 90000 ms for the first timer.
        long durationMillis = duration*1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown the same way; closing the dialog does not
        // resume it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_10.this);
            }});

        // A tick that sees either flag asks the timer to cancel, so a stop takes effect at the
        // next tick, up to 100 ms later. timeRemaining keeps the value from the last tick that
        // ran.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds: 89950 ms shows as 89.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor duration*10 is 900 here, which maps the time left onto 0..100:
                    // 90000/900 = 100 and 45000/900 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and speech are queued before navigating. finishAffinity then closes this
            // activity and the ones below it in the task, so Back does not return to this rest
            // screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Showing the close dialog also pauses. Its continue button only dismisses it, so the
        // countdown stays paused until continuar is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses too, and the timer does not restart on its own after the chooser returns.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));}});

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Any existing timer is cancelled before the replacement starts, so two timers never
            // update the views together. Pressing this while already running restarts from the
            // last tick, which loses at most 100 ms.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body duplicates the first timer's, so a change to one, such as the finish
                // target or the progress formula, must be made in both.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true))
                            ttsManager.initQueue(ejercicioName);
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }});

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing sets only isPaused, which keeps continuar able to resume from timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(pause);
                }
            }});

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume.
                // finish() closes only this activity on the way to MainActivity9.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping right ends the rest early and opens the same MainActivity10 screen the
                // timer would open, but it uses finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});

        //AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A fresh interstitial is requested each time one is closed, so a later show has a loaded
        // ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Request for new Ad
                requestNewInterstitial();}});
        requestNewInterstitial();
    }
    //GIF
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs after onCreate, when resumeOnStart is still false. After a stop it
        // resumes through the continuar click, which reuses that handler's timer rebuild and
        // spoken cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume. It is cancelled directly instead of waiting
        // for the next tick to see isPaused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //AD
    private void requestNewInterstitial() {
        // Each call builds a new request and loads it into the same interstitial instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        // Set Ad Listener to use the callbacks below
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so the banner's load and close events trigger no app
            // behaviour.
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }
    //AD
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; each call is skipped when no banner view
        // was found.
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
    //AD
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its handlers can reach the activity's preferences, flags, ad
     * and finish(). Constructing it shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context ctx){
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Clic on Close
            final ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
            final Button dialogButtonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button dialogButtonContinue = dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started, then the interstitial is shown unless the
                    // monthly flag is true. isCanceled keeps onStop from scheduling a resume once
                    // this activity stops.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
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

            dialogButtonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses, so the countdown paused by the close action stays paused
                    // until continuar is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
