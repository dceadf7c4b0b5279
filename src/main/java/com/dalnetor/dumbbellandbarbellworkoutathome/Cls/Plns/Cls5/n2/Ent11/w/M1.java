/*
 * Runs one timed exercise screen. It loads an animated GIF from assets, shows the exercise name
 * and counts down a fixed duration on a text view and a reversed progress bar, then optionally
 * whistles, speaks the next exercise and opens P2. The shared flags isPaused and isCanceled tie
 * the buttons, lifecycle callbacks and timers together: handlers set them, and each timer tick
 * reads them and cancels itself, while timeRemaining keeps the last ticked value so the continue
 * button can restart from it. Boolean subscription flags in the "MyPrfDB" preferences decide
 * whether the bottom banner loads and whether an interstitial is shown on exit, while voice and
 * whistle cues follow the "voz" and "pito" keys of the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    /**
     * Name of the preferences file that holds the subscription flags, opened with mode 0
     * (private). It is separate from the default preferences used for the voice and whistle
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    /**
     * Exercise texts and asset names are set once in onCreate; ejercicioNext is appended to the
     * spoken pause text when the countdown ends or the right button is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;

    private AdView mBottomBanner;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the write attempt.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Created and initialised near the end of onCreate, after the listeners are set; the speaking
     * handlers rely on that having happened before any click.
     */
    private  TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; it also scales the progress value in every tick.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Read by every tick: when either flag is true, the running timer cancels itself on its next
     * tick instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; it starts at 0 and only ticks change
     * it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts the countdown only for a
     * screen the user had not paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen in portrait regardless of device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info button pauses: stopping the GIF and setting isPaused lets the next tick
                // cancel the timer. The dialog object is only constructed and is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno11 infoDialog =  new DialogInfoClases5Nivel2Entreno11(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imageClase = (ImageView) findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_05);

        TextView textClase = (TextView) findViewById(R.id.titulo);
        textClase.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try
        {
            // The whole GIF asset is read into a byte array for the view; on IOException the view
            // stays empty and the rest of onCreate continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageHerr = (ImageView) findViewById(R.id.ejer1);
        imageHerr.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds; multiplied by 1000 below, this gives a 40000 ms countdown.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is set. The biyearly and yearly checks sit
        // inside that branch, so they run only when monthly is true, and any user without the
        // monthly flag gets the banner loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last time a tick stored while running. Pausing never stops a
                // timer directly: each tick checks the flags, so a paused timer cancels itself on
                // its first tick after a pause or cancel. The old timer is also cancelled here
                // before the new one starts.
                long startTime = timeRemaining; // millisegundos
                long interval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate, including the progress
                // scaling and the self-cancel on either flag.
                countDownTimer = new CountDownTimer(startTime, interval){
                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress); // Actualiza la propiedad de progreso
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue follows the "voz" preference and defaults to on when the key is
                // unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag and stops the GIF; the timer keeps running until its
                // next tick, at most one 100 ms interval later, sees isPaused and cancels.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the close button and back press, this also sets isCanceled, so the timer
                // stays stopped until continue clears both flags.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so this screen's timer stops on its next tick instead of
                // later running onCountdownFinish. This screen is not finished here, unlike in
                // onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNextText = ejercicioNext;
                    ttsManager.initQueue(text + ejercicioNextText);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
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
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the other side as progress falls from its
        // start value toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTS is set up after the click listeners are registered but before the first timer
        // starts.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms in total, ticking every 100 ms.
        long startTime = duration * 1000; // millisegundos
        long interval = 100;

        countDownTimer = new CountDownTimer(startTime, interval){
            public void onTick(long millisUntilFinished){
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 400. At 40000 ms the progress is 100. At
                    // 25300 ms the text shows 25 (integer division) and the progress is 25300 /
                    // 400 = 63.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // Actualiza la propiedad de progreso
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // A fresh interstitial request is made at creation and again each time one is closed,
        // through the listener below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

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
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which restarts from timeRemaining, clears
            // both flags and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled here. isPaused is also set so that any tick still
        // delivered cancels the timer too, and the user must press continue unless resumeOnStart
        // triggers it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the confirmation dialog and pauses the countdown.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. Progress is forced to 0 because the last tick may leave
     * a value above zero, and finish() removes this screen after P2 opens.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioNextText = ejercicioNext;
            ttsManager.initQueue(text + ejercicioNextText);
        }
        // Llamar a la segunda actividad
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        // Sin animación de transición
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the confirmation dialog inside its constructor, so callers just use new and
     * keep no reference. The close icon and continue only dismiss the dialog, leaving the
     * countdown paused until the main continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE );
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Exit opens C5N2E11 and shows the interstitial only when the monthly flag is
                    // not set. It marks the timer cancelled so a pending tick stops it, then
                    // dismisses the dialog and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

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

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device; the listener callbacks below
        // take no action.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy follow the activity lifecycle, and this also
        // happens when the banner was hidden for subscribers.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Builds the same test-device request as the banner; it is called once from onCreate and
        // again from onAdClosed after each shown ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
