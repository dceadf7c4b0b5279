/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from the
 * assets, and a 35-second countdown that drives a seconds label and a progress bar. The pause,
 * info, share, close and back actions set isPaused, and the next timer tick then cancels the
 * timer. Continue builds a new timer from timeRemaining, which is the value the last unpaused tick
 * saved. When the countdown ends, onCountdownFinish resets the display and may whistle or speak,
 * depending on the "pito" and "voz" preferences. Subscription flags in a private preference file
 * decide whether the banner and interstitial ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Shows whole seconds left, written by the timer ticks and by onCountdownFinish.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, set in onCreate; it gives the start time in milliseconds and
     * the divisor for progress.
     */
    private int duration;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Holds the default shared preferences, which are read for the "voz" and "pito" switches; the
     * subscription flags are read from PREF_FILE instead.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * When either flag is true, the next tick cancels the timer instead of updating the views, so
     * these flags stop the countdown indirectly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; it stays 0 until the first tick runs and is
     * the start value for the timer that continue rebuilds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Opens the private PREF_FILE store in mode 0 (MODE_PRIVATE), where the subscription flags are
     * kept.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so a user with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_SKU) {
        return getPreferenceObject().getBoolean(ITEM_SKU, false);
    }

    /**
     * Writes synchronously with commit(), so the flag is on storage before the call returns.
     */
    public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value) {
        getPreferenceEditObject().putBoolean(ITEM_SKU, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything below runs once for each activity instance: it wires the views, starts the
        // countdown at once and prepares the ads.
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise data is fixed here and is passed unchanged to the detail screen and the
        // spoken pause message.
        ejercicioName = getResources().getString(R.string.barra_m9_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_12);
        ejercicioGif = "barra_m9_12.gif";
        ejercicioVideo = "UpeQDYAVK2s";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen simply has no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout boton = findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the details pauses the countdown; the user must press continue to resume
                // it.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;

                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });


        ImageView ejer24 = findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
        // Parses to 35, so millisInFuture becomes 35000 and progress is millis / 350, running from
        // 100 down to 0.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the animation and timer while the info dialog is open.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno11(MainActivity24.this);
            }
        });

//        Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and otherwise the banner ad is requested.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView buttonContinue = findViewById(R.id.continuar);
        // Resumes by clearing both flags and replacing the old timer with a new one that starts
        // from the saved remaining time.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer that is still running, so two timers never tick into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body matches the first timer in onCreate; the only difference is that it
                // starts from timeRemaining rather than the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 35 and 17500 ms left, 17500 / 350 gives
                            // progress 50; the label shows 17500 / 1000, which is 17.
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
                // The voice switch defaults to on when the key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        // Pause only sets the flag, so the timer stops at the next tick and timeRemaining keeps
        // the last value it saw.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        // Sets both flags so this activity's timer stops, announces the pause plus the exercise
        // name, then opens Pause_24 with no transition animation and finishes.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextEx = ejercicioName;
                    ttsManager.initQueue(text + nextEx);
                }

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Transición de actividad sin animación
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        // Hidden because no next-exercise action is wired on this screen.
        buttonRight.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses; choosing continue in that dialog only dismisses
        // it, so the user must still press continue to resume.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text store link through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain toward the other side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because the button handlers and onCountdownFinish
        // call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 gives 35000 ms; int arithmetic is enough at this size.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Canceling from inside a tick is how pause takes effect; in that case
                // timeRemaining is not updated.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        // The interstitial is created for every user, but it is only shown from the exit dialog
        // and only when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After each interstitial is closed, another one is loaded so it is ready for a later
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * The GIF animates while the activity is visible and stops in onStop; the countdown is not
     * tied to these calls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the same exit confirmation as the close button and
     * pauses the timer.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//    Cerrar el Cronometro
    private void onCountdownFinish() {
        // The bar is set to 0 and the label to the end text, because the last tick may have left a
        // small nonzero value behind.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle and the spoken end message are separate switches, and both default to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /**
     * An inner class, so its listeners can reach the activity's preferences, its interstitial, its
     * flags and finish().
     */
    private class DialogCerrarRutina {

        /**
         * Building the object also shows the dialog; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog settingsDialog = new Dialog(context);
            settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            settingsDialog.setCancelable(true);
            // A transparent window background lets the custom layout set the dialog's visible
            // shape.
            settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            settingsDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView salir = settingsDialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = settingsDialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = settingsDialog.findViewById(R.id.buttonContinuar);

            // The close icon only dismisses the dialog; the timer stays paused.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsDialog.dismiss();
                }
            });

            // Exiting opens the workout list, shows the interstitial to users whose monthly flag
            // is false, marks the timer canceled, and then finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent k1 = new Intent(getApplicationContext(), Clase10ActivityEntreno22.class);
                    startActivity(k1);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Este no es el usuario
                        mInterstitialAd.show();
                    }
                    // Set so that any tick still arriving before destruction cancels the timer and
                    // does not touch the views.
                    isCanceled = true;

                    settingsDialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    settingsDialog.dismiss();

                }
            });

            settingsDialog.show();
        }
    }

    /**
     * The test-device id is added to every request built here and in setUpBottomBanner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate, and only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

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

    /**
     * The null checks guard the banner lifecycle calls in case the view was not found in the
     * layout.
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
        // Canceling here stops ticks after destruction; the timer is always assigned in onCreate,
        // so it is not null.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
