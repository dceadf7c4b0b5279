/*
 * Runs a 60-second rest countdown before a workout exercise. It shows the exercise name, its
 * animated GIF and a shrinking progress bar, then opens the next exercise screen when the
 * countdown ends. Pause, info, share and close set a flag that makes the running timer cancel
 * itself on its next tick. Continue builds a new timer from the last remaining time. onStop and
 * onStart pause and resume a countdown the user had not paused. Subscription flags kept in a
 * private preference file decide whether the bottom banner and the exit interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private android.content.SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown and cleared only by continue; the timer
     * polls it each tick rather than being stopped directly.
     */
    private boolean isPaused =false;
    /**
     * Set when the user leaves for another screen or exits, so onStop treats the countdown as
     * abandoned and does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue seeds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    // Get preference handle.
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private access; this file holds only the subscription flags, separate from the
        // default preferences read into sharedPref.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    // Get editor handle to edit preferences.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so on a fresh install every subscription check
     * fails and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = getPreferenceEditObject();
        // commit writes synchronously on the calling thread, so the value is on disk when the call
        // returns.
        prefsEditor.putBoolean(key, value).commit();
    }

    String ejercicio0Name;
    String ejercicioName ;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Holds the same string resource as ejercicioName; the left button announces this one and
        // the right button and onFinish announce ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m2_12);

        ejercicioName = getString(R.string.barra_m2_12);
        ejercicioDesc = getString(R.string.Desc_barra_m2_12);
        ejercicioGif = "barra_m2_12.gif";
        ejercicioVideo = "o9Fhu6_0WL0";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
            // can't be opened or read, the view gets no frames and setup carries on.
            final InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        ImageView iconoEjer = (ImageView) findViewById(R.id.ejer6);
        iconoEjer.setImageResource(R.drawable.ic_ejercicios);
        iconoEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous info listener below can put them into the intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final  String gif =ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stopping here means onStop sees the countdown already paused, so returning from
                // the detail screen leaves it paused until continue is pressed.
                isPaused =true;

                Intent info_ejercicios = new Intent(Pause_6.this, DetailActCls.class);
                info_ejercicios.putExtra("titulo", titulo);
                info_ejercicios.putExtra("desc", desc);
                info_ejercicios.putExtra("gif", gif);
                info_ejercicios.putExtra("video", video);
                startActivity(info_ejercicios);
            }
        });

        /** Start - Admob Bottom Banner Show and hide for changing billing status**/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; the banner is loaded
        // only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) mBottomBanner.setVisibility(View.GONE);
        else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) mBottomBanner.setVisibility(View.GONE);
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) mBottomBanner.setVisibility(View.GONE);
                else setUpBottomBanner();
            }
        }
        /** End - Admob Bottom Banner Show and hide for changing billing status**/

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; every progress and timer value below is derived from it.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn so the bar is drawn reversed as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long convert = duration;
        // 1000 ms per second times 60 gives a 60000 ms countdown.
        long totalTimeCountInMilliseconds = 1000 * convert;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog Display
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClase9Entreno6(Pause_6.this);

            }
        });

        // Ticks every 100 ms, so a pause or exit takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {

                // The pause and exit listeners set these flags and the timer cancels itself on its
                // next 100 ms tick instead of reaching onFinish.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // Integer division truncates, so 5999 ms left shows as 5.
                    long seconds = leftTimeInMilliseconds / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Divides by 600 when duration is 60, so 60000 ms gives 100, 30000 ms gives 50
                    // and 0 ms gives 0.
                    int status = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(status);
                    timeRemaining = leftTimeInMilliseconds;
                }
            }
            @Override public void onFinish() {
                // Both the whistle and voice preferences default to on when they have never been
                // set.
                if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities beneath it in the
                // task that share its affinity, so back from the next exercise does not return
                // here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick has run yet, timeRemaining is still 0 and the new timer starts from
                // that.
                long newDuration = timeRemaining;

                // Cancels the old timer before the new one starts, so two timers never update the
                // same views together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts down only the time
                // that remained.
                countDownTimer = new CountDownTimer(newDuration, 100) {

                    @Override
                    public void onTick(long leftTimeInMilliseconds) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long seconds = leftTimeInMilliseconds / 1000;
                            textView.setText(String.valueOf(seconds));
                            int status = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(status);
                            timeRemaining = leftTimeInMilliseconds;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        Pause_6.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Manejo del botón pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the running timer stops itself on its next tick, and timeRemaining
        // keeps the last value it recorded.
        pausa.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String pause = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pause);
            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags cancels the countdown and stops onStop from arranging a
                // resume while this screen closes.
                isPaused = true;  // Asegurarse de que el temporizador está pausado
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                // Goes back to the previous exercise screen; finish closes only this activity,
                // unlike the finishAffinity used when the countdown completes.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Agrega el listener para el botón 'right'
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and opens the same screen that onFinish opens, but
        // without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;// Asegurarse de que el temporizador está pausado
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_6.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();

            }
        });

            // The interstitial is loaded now so it is ready if the user exits through the close
            // dialog; closing it requests the next one.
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

            requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation. A countdown paused by onStop resumes; one the user paused
        // stays paused until continue is pressed.
        gifImageView.startAnimation();
        // Resuming through performClick runs the continue listener, which also speaks the continue
        // phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here; one the user already paused or
        // abandoned is left as it is, so onStart won't resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Calls cancel directly instead of waiting for the next tick, since ticks may not
            // arrive while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed(){
        // Back does not leave the screen; it opens the exit dialog and pauses, just as the close
        // button does.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    private class DialogCerrarRutina {


        /**
         * The dialog is built and shown from the constructor, so creating an instance is the whole
         * call; the new object is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continua = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; it stays paused until the continue
                    // button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit opens the routine screen, shows the interstitial only when none of the
                    // three subscription flags is set, then marks the countdown canceled so onStop
                    // does not arrange a resume before finishing.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno13.class) ;
                    startActivity(intent);
                    /** Start - Admob Interstitial Show and hide for changing billing status**/
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {}
                    else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else mInterstitialAd.show();
                        }
                    }
                    /** End - Admob Interstitial Show and hide for changing billing status**/
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continua.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private InterstitialAd mInterstitialAd;
    /**
     * Builds a request with the test device added and loads it; it runs once during onCreate and
     * again each time the interstitial is closed.
     */
    private void requestNewInterstitial() {
        // [START set_test_device]
        String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(TEST_DEVICE_ID)
                .build();
        // [END set_test_device]
        mInterstitialAd.loadAd(adRequest);
    }

    /** Start - Implement Admob Bottom Banner**/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Same file name that getPreferenceObject opens.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Called only when no subscription flag is set; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        /**loading admob ad**/
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /** Start admod lifecircle**/
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner calls in case the layout has no view with that id, since
        // findViewById then returns null.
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
    /** End admod lifecircle**/

    /** End - Implement Admob Bottom Banner**/
}
