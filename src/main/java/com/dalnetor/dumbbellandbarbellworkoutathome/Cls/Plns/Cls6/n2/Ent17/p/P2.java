/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 40 seconds in a text and a progress bar, and when time runs out plays a whistle
 * and/or speaks the exercise name, depending on default-preference flags, before opening M2 and
 * calling finishAffinity(). The fields isPaused, isCanceled and timeRemaining are shared by the
 * countdown callbacks, the buttons and the lifecycle methods. Every action that interrupts or
 * leaves sets isPaused, so the running timer cancels itself on its next tick, and the continue
 * button starts a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to halt a
 * running countdown while the screen is hidden and resume it on return. Banner and interstitial
 * ads are loaded unless a monthly subscription flag is stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Spoken as the left arrow opens M1.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, spoken on finish and on the right arrow, and passed to the detail
     * screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name whose bytes feed the GIF view; it is also passed to the detail screen.
     */
    String ejercicioGif;
    /**
     * Used only as the video extra for the detail screen.
     */
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Every ad request built in this class registers this value as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    /**
     * Countdown length in seconds, set to 40 in onCreate; also the base for the progress value in
     * both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that interrupts the countdown; a running timer reads it on each tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through an arrow or the exit dialog; while set, onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value. It starts at 0 and only ticks update it.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; this store holds subscription flags and is separate from the default
     * preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A missing key reads as false, so an unknown product counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously; its success result is discarded.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the orientation locked, turning the device does not recreate the activity, which
        // would run onCreate again and start a new 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag makes the running timer cancel on its next tick; nothing here resumes
                // it, so after the info dialog the user presses continue.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno17(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if it cannot be opened the exception is
            // swallowed, so the view shows no animation while the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the red color resource.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is set before the detail screen opens, onStop will not mark
                // resumeOnStart, so on return the countdown stays paused until continue is
                // pressed.
                isPaused = true;
                Intent main = new Intent(P2.this, DetailActCls.class);
                main.putExtra("titulo", titu);
                main.putExtra("desc", des);
                main.putExtra("gif", g);
                main.putExtra("video", v);
                startActivity(main);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is set the banner is hidden and the nested checks
        // only hide it again. Otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P2.this);

        // Parses to 40, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored and shrinks toward the opposite end as
        // the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long sTime = duration * 1000;
        // CountDownTimer here is the app's helper class, ticking every 100 ms; this onTick is what
        // enforces pausing.
        countDownTimer = new CountDownTimer(sTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // Scales to 0..100 for a 40 s run: millis / (40 * 10) = millis / 400, so 40000
                    // ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Only ticks that run unpaused store the remainder, so a pause keeps the value
                    // from the last displayed second.
                    timeRemaining=millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both flags default to true, so with no stored preference the whistle plays and
                // the name is spoken.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToBeConvertedToSpeech = ejercicioName;
                    ttsManager.initQueue(textToBeConvertedToSpeech);
                }

                progressBar.setProgress(0);
                // finishAffinity() closes this activity and those below it in the task that share
                // its affinity, so back from M2 does not return here.
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; closing the dialog leaves the countdown
                // paused.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Pausing first keeps the countdown from running out while the chooser is open.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView weiter = findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also triggers this button in code, so the continue prompt is spoken on
                // an automatic resume too.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToBeConvertedToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToBeConvertedToSpeech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;

                // Resuming starts a new timer from the saved remainder instead of restarting the
                // old one. The old timer is cancelled first, so only the new one runs.
                long sTime= timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(sTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // The base is still the full duration, not the remainder, so a resumed
                            // bar continues where it stopped: 20000 ms left still shows 50.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining=millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToBeConvertedToSpeech = ejercicioName;
                            ttsManager.initQueue(textToBeConvertedToSpeech);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P2.this, M2.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick, and timeRemaining
                // keeps its last unpaused value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToBeConvertedToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToBeConvertedToSpeech);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags cancels the timer on its next tick and stops onStop from
                // scheduling a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToBeConvertedToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToBeConvertedToSpeech);
                }
                Intent i = new Intent(P2.this, M1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike onFinish, the arrows call finish(), which closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Goes to M2, the same target the countdown finish uses, and announces
                    // ejercicioName as onFinish does.
                    String textToBeConvertedToSpeech = ejercicioName;
                    ttsManager.initQueue(textToBeConvertedToSpeech);
                }
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a new ad as soon as one is closed, so another starts loading for a
                // later show().
                requestNewInterstitial();
            }
        });
        // First load; this class shows the interstitial only from the exit dialog.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF stopped in onStop; this also runs on the first start after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener to restart the GIF and start a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted; one the user already paused
        // stays paused after return, and a cancelled one is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses, as the close icon
        // does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the dialog as soon as it is constructed; the object itself is not kept, and
     * its buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it without touching the paused countdown.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the affinity stack, then opens the Clase6Nivel2Entreno17 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class));
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when that flag is not set.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the run cancelled, so when onStop runs as the activity goes away it
                    // does not schedule a resume.
                    isCanceled = true;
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

    private void requestNewInterstitial() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is not set; both listener callbacks are empty, so nothing
     * follows the load.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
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
        // Null only if onCreate did not set it; for subscribers the banner is hidden but still
        // non-null, so it is paused and resumed here too.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
