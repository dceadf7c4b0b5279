/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from assets,
 * and a 35-second countdown with a progress bar and a seconds label. Pause, info, share, close and
 * back set isPaused, and the running CountDownTimer cancels itself on its next 100 ms tick; the
 * continue button builds a new timer from the saved timeRemaining. When a timer ends,
 * onCountdownFinish resets the display and, if the "pito" and "voz" preferences allow, plays a
 * whistle and speaks the end text. The banner and interstitial ads appear only when the monthly
 * subscription flag in the private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The two timers, the click listeners and onCountdownFinish share the fields below, so a listener
 * can stop the countdown without holding the timer itself.
 */
public class MainActivity15 extends AppCompatActivity {


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used twice: multiplied by 1000 for the timer length and by 10 as
     * the divisor that turns remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick; setting it cancels the timer on the next tick but leaves timeRemaining
     * as it was, so the continue button can resume from there.
     */
    private boolean isPaused = false;
    /**
     * Checked on each tick the same way as isPaused; it is set when the user leaves through the
     * left arrow or the exit dialog.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Marks this device as a test device in both AdRequests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Milliseconds left, copied from the last tick's millisUntilFinished; it stays 0 until the
     * first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Holds the subscription flags; the voice and whistle settings come from the default
     * preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    /**
     * A flag that was never stored reads as false, so a device without saved subscriptions counts
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean status) {
        // commit writes synchronously and returns a success flag, which is discarded here.
        getPreferenceEditObject().putBoolean(itemName, status).commit();
    }


    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Title and description come from string resources; the GIF value is an asset file name
        // and the video value is passed as an extra to the detail screen.
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView ImageEjer = findViewById(R.id.image);
        ImageEjer.setImageResource(R.drawable.clases_b_08);


        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before decoding; on IOException the view stays
            // empty but the countdown still starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // ignored
        }


        // Final copies that the info listener captures and sends as extras to DetailActCls.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoClick = findViewById(R.id.info);
        infoClick.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        // SharedPreferences
                        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                        // Pauses the countdown while the detail screen is open; coming back does
                        // not resume it, the user has to press continue.
                        isPaused = true;
                        Intent intent = new Intent(MainActivity15.this, DetailActCls.class);
                        intent.putExtra("titulo", title);
                        intent.putExtra("desc", description);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        ImageView ejer1 = findViewById(R.id.ejer15);ejer1.setImageResource(R.drawable.ic_tool_8);


        // SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives a duration of 35 seconds.
        duration = Integer.parseInt("35");

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The dialog shows itself from its constructor; the timer stops on its
                        // next tick.
                        new DialogInfoWeider(MainActivity15.this);
                    }
                });


        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // checks set the same GONE visibility; when it is false the banner ad is loaded.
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

        // ClickListener
        ImageView render = findViewById(R.id.continuar);
        render.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Resumes from the last tick's value, so up to one 100 ms step can be
                        // repeated. For example, pausing at 20,050 ms left after a tick at 20,100
                        // ms restarts from 20,100.
                        long timeRemaining = MainActivity15.this.timeRemaining;
                        // Cancels any timer still alive, so two timers never both update the label
                        // and progress bar.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Pause, cancel and leaving stop the timer only by setting these
                                // flags, which it checks here every 100 ms.
                                if (isPaused) {
                                    cancel();
                                    return;
                                }
                                if (isCanceled) {
                                    cancel();
                                    return;
                                }
                                // Display the remaining time in whole seconds
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Worked example with duration 35: the divisor is 350, so 35,000
                                // ms gives 100, 17,500 ms gives 50, and 349 ms gives 0.
                                int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progressPercentage);

                                // Saved so a later continue press knows where to restart.
                                MainActivity15.this.timeRemaining = millisUntilFinished;
                            }

                            @Override
                            public void onFinish() {
                                onCountdownFinish();
                            }
                        };
                        countDownTimer.start();
                        // Get text to speech from preferences
                        if (sharedPref.getBoolean("voz", true)) {
                            String cadena = getResources().getString(R.string.sn_weiter);
                            // ttsManager is created later in onCreate, and that happens before any
                            // click can be delivered.
                            ttsManager.initQueue(cadena);
                        }

                    }
                });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        // Get text to speech from preferences
                        if (sharedPref.getBoolean("voz", true)) {
                            String cadena = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(cadena);
                        }
                        // The GIF stops at once; the timer stops at its next tick, when it sees
                        // this flag.
                        isPaused = true;
                    }
                });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        // Both flags are set so the running timer cancels itself on its next tick.
                        // Otherwise it would keep running until this activity is destroyed.
                        isPaused = true;
                        isCanceled = true;

                        // Get text to speech from preferences
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = getResources().getString(R.string.pausa) ;
                            String ejerci = ejercicioName;
                            String mensaje = titulo + ejerci;
                            ttsManager.initQueue(mensaje);
                        }

                        // The pause screen opens with no transition, and finish removes this
                        // instance, so leaving Pause_15 does not return to it.
                        Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                });
        ImageView right = findViewById(R.id.right);
        // The forward arrow is hidden, so this screen only offers the left arrow to move on.
        right.setVisibility(View.GONE);
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Shows the exit dialog and pauses; closing the dialog without exiting
                        // leaves the timer paused.
                        new DialogCerrarRutina(MainActivity15.this);
                        gifImageView.stopAnimation();
                        isPaused = true;

                    }
                });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        // Shares a fixed store link as plain text through the system chooser.
                        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(i, "Share with"));

                    }
                });

        // Init UI items
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the filled part shrinks toward the
        // opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Init text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35,000 ms for the first run.
        int duracion = (duration * 1000);
        // Start countdown for the whole exercise
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused){
                    cancel();
                    return;
                }
                if (isCanceled){
                    cancel();
                    return;
                }
                // Display the remaining time in whole seconds
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Same mapping as in the continue timer: remaining ms divided by duration × 10.
                int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progressPercentage);

                MainActivity15.this.timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Load a new interstitial once the current one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial while the exercise runs.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back no longer leaves directly: it opens the exit dialog and pauses the countdown the
        // same way the close button does.
        new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from onFinish of whichever timer ran to zero; it leaves the flags and timeRemaining
     * unchanged.
     */
    private void onCountdownFinish() {
        // Reset progress bar
        progressBar.setProgress(0);
        // Show the end text
        textView.setText(R.string.end);
        gifImageView.stopAnimation();


        // The "pito" preference defaults to true, so the whistle plays unless it was disabled.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Get text to speech from preferences
        if (sharedPref.getBoolean("voz", true)) {
            String cadena = getResources().getString(R.string.end);
            ttsManager.initQueue(cadena);
        }

    }

    // Dialog to exit the routine
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor; the wrapper object is not kept by
         * the callers.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or a tap outside dismisses the dialog, and the timer
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Exiting goes back to Clase8ActivityEntreno2 before this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno2.class);
                    startActivity(intent);

                    //interstitial ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // This stops the countdown on its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only closes the dialog; the countdown resumes only when the continue image
                    // is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Loads a new interstitial ad.
     */
    private void requestNewInterstitial() {
        // A test-device request that every interstitial load in this class uses.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so banner events cause no action.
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
        // Forwards the resume to the banner so it can continue its work while the screen is
        // visible.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no further ticks reach views after destruction;
        // countDownTimer is always set in onCreate, so it is not null here.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
