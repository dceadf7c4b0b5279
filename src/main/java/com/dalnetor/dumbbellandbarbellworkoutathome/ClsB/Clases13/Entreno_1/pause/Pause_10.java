/*
 * Rest screen that shows the upcoming exercise, counts down 90 seconds, then opens MainActivity10
 * with an optional whistle and spoken exercise name. The flags isPaused and isCanceled are shared
 * by the click handlers, the lifecycle callbacks and the timer. The timer checks them on each tick
 * and cancels itself, while timeRemaining keeps the last running value. The continue button
 * rebuilds a timer from timeRemaining, and onStop/onStart use resumeOnStart to pause and resume
 * the countdown across visibility changes. A bottom banner and an interstitial ad are set up
 * depending on subscription flags kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * The GIF animation is stopped and restarted alongside the countdown, so the picture freezes
     * whenever the timer is paused.
     */
    private GifImageView gifImageView;

    /**
     * Name of the previous exercise, spoken when the user steps back to MainActivity9.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise: shown as the title and spoken on finish and when stepping
     * forward.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds; also the divisor base for the progress bar.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Paused is set by the info, share, pause and close actions and by onStop; only the continue
     * handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Canceled is set only when leaving the screen (back, forward, exit dialog). Continue clears
     * it along with isPaused.
     */
    private boolean isCanceled = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity and resets the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_22);
        ejercicioName = getResources().getString(R.string.barra_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_2);
        ejercicioGif = "barra_m1_2.gif";
        // Passed unchanged to the detail screen under the "video" extra.
        ejercicioVideo = "Pq9ggVDsro4";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the view; a read failure leaves the GIF view
            // empty and the screen works otherwise.
            byte[] mybytearray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(mybytearray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicios10 = findViewById(R.id.ejer10);
        ejercicios10.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer10 indicator with colorRojo, using SRC_IN so only the icon's opaque pixels
        // take the color.
        ejercicios10.setColorFilter(ContextCompat.getColor(
                getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final copies captured by the info listener, which sends them as extras to the detail
        // screen.
        final String finalTitulo = ejercicioName;
        final String finalDescripcion = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused makes the running timer cancel itself on its next tick; the
                // countdown stays frozen until the continue button is pressed.
                gifImageView.stopAnimation();// stop the GIF animation
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDescripcion);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is GONE, and the inner
        // checks set the same value again. When it is false the banner loads, whatever the
        // biyearly and yearly flags hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both
        // default to true when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown is 90 seconds, giving 90000 ms for the timer below.
        duration = Integer.parseInt("90");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is initialised once here and reused by the timer's onFinish and by
        // every button that speaks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long timer = (long) duration * 1000;

        ImageView info01 = findViewById(R.id.buttonInfoClases);
        info01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();// stop the GIF animation
                isPaused = true;
                // The constructor shows the dialog itself. The countdown stays paused after the
                // dialog closes until the continue button is pressed.
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(Pause_10.this);

            }
        });

        // Ticks every 100 ms. The label shows whole seconds, truncated, so 45999 ms shows "45".
        // Progress is millis / (duration*10): with 90 s the divisor is 900, so 90000 ms gives 100
        // and 45000 ms gives 50.
        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancellation is lazy: a flag set between ticks takes effect on the next tick, up
                // to 100 ms later, and that tick does not update timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((long) duration * 10));
                    progressBar.setProgress(progress);
                    // The last value seen while running becomes the starting length for the timer
                    // built by the continue button.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The whistle and the spoken next-exercise name are independent, so either, both
                // or neither may play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToReadNext = ejercicioName;
                    ttsManager.initQueue(textToReadNext);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so pressing Back from MainActivity10 does not return to this rest
                // screen.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog shows itself from its constructor; the countdown is paused while
                // the user decides.
                Pause_10.DialogCerrarRutina cdd = new Pause_10.DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();// stop the GIF animation
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();// stop the GIF animation
                isPaused = true;

                // Opens a chooser to share a plain-text store link, pausing the countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the "continue" string when voice is on, then clears both flags so the new
                // timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToReadNext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToReadNext);
                }
                gifImageView.startAnimation();//continue the animation
                isPaused = false;
                isCanceled = false;

                // Cancelling any previous timer means only one countdown ticks, and only one
                // onFinish launches MainActivity10.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with the same 100 ms interval and the same progress
                // formula, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished /
                                    ((long) duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Announces the next exercise under "voz" and, like the first timer, plays the
                    // whistle under "pito".
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textToReadNext = ejercicioName;
                            ttsManager.initQueue(textToReadNext);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only pauses: it stops the GIF, sets the flag and optionally speaks the pause string.
        // Resuming is left to the continue button.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();// stop the GIF animation
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToReadNext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToReadNext);
                }
            }
        });

        // Sets both flags so the countdown cancels on its next tick, then opens MainActivity9.
        // Unlike the timer's finish, this uses finish() and closes only this activity.
        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToReadNext = ejercicio0Name;
                    ttsManager.initQueue(textToReadNext);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and opens MainActivity10 directly, announcing the
        // upcoming exercise when voice is on.
        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textToReadNext = ejercicioName;
                    ttsManager.initQueue(textToReadNext);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Creates the interstitial used by the exit dialog. Its listener loads a fresh ad after
        // each one closes.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user exits through the dialog.
        requestNewInterstitial();
    }

    /**
     * Subscription flags live in this separate private file (mode 0), not in the default
     * preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, which the ad logic treats as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName,false);
    }

    /**
     * commit writes synchronously and blocks the calling thread until the file is saved.
     */
    public void saveSubscribeItemValueToPref(String itemName,boolean value){
        getPreferenceEditObject().putBoolean(itemName,value).commit();
    }

    /**
     * Restarts the GIF on every start. The countdown resumes only if onStop paused a running
     * timer, by simulating a tap on the continue button, which also speaks the continue string
     * when voice is on.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();//continue the animation
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();// stop the GIF animation
    }

    @Override
    public void onBackPressed(){
        Pause_10.DialogCerrarRutina cdd = new Pause_10.DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();// stop the GIF animation
        isPaused = true;
    }

    /**
     * Stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    /**
     * An inner class, so its listeners can read the activity's ad, flags and preference helpers
     * and call finish.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity){

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Starts the class screen, then dismisses the dialog and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno1.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false. When it is
                    // true, the nested lookups return values that nothing uses.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen canceled so the countdown cannot reach onFinish and open
                    // MainActivity10 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's own continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Builds a request that registers the fixed test device id; it is called for the first load
     * and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Loads the banner with the same test-device request. Its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards resume, pause and destroy to the banner so its ad activity follows the screen's
     * lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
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

}
