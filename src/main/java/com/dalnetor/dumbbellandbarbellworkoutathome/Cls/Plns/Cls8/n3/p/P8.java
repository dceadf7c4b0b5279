/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title, a GIF read
 * from the app's assets and a 40-second countdown shown as a shrinking bar and a whole-seconds
 * label. One countdown timer, the shared isPaused and isCanceled flags and the saved timeRemaining
 * work together for pause and resume. Each pause path only sets a flag, the running timer cancels
 * itself on its next tick, and Continue builds a fresh timer from the saved remainder. When the
 * countdown ends or the right arrow is pressed, control moves to M8; the left arrow goes to M7,
 * and the exit dialog leaves for C8ActN3. Voice and whistle follow the default preferences, while
 * subscription flags in a separate preference file decide whether the banner and interstitial ads
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Device id passed to addTestDevice on every ad request built in this activity.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Created and initialised in onCreate; every spoken prompt on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;

    //contador

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales remaining milliseconds to progress, at duration
     * * 10 ms per progress point.
     */
    private int duration;

    /**
     * Set by the pause, info, share, close and navigation paths; the running timer checks it on
     * each tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so a timer still running stops on its next tick;
     * Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick while running; Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    //info

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left arrow goes back to M7.
     */
    String ejercicio0Name;

    //GIF

    private GifImageView gifImageView;

    //interstitial

    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloquear Landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Diseño
        setContentView(R.layout.activity_clase_ejercicio);

        //Informacion
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses both the countdown and the GIF; resuming is left to the
        // Continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases8Nivel3(P8.this);
            }
        });

        //Ejercicio

        ejercicio0Name = getResources().getString(R.string.z78);

        // Title, description, GIF asset name and video id for this exercise; the same values are
        // forwarded to the detail screen below.
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the whole asset is read into memory first; if the asset
        // cannot be opened, the exception is caught and the view gets no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Icono

        ImageView imageView = findViewById(R.id.ejer8);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red colour resource.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen
        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_07);

        //Informacion
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first so the countdown does not keep running behind the detail screen,
                // which gets four string extras keyed titulo, desc, gif and video.
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; when it is true the view is
        // set to GONE, whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //monthly subscription
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // biyearly subscription
                mBottomBanner.setVisibility(View.GONE); // hide ads
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // yearly subscription
                    mBottomBanner.setVisibility(View.GONE); // hide ads
                }
            }
        } else { // no monthly subscription
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P8.this);

        // The countdown length is fixed at 40 seconds.
        int value2 = Integer.parseInt("40");
        duration = value2;

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar empties toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: 40 * 1000 = 40000 ms with a 100 ms tick, started at once.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Once a pause or exit sets a flag, the next tick cancels this timer and leaves
                // timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to a value from 100 down to 0: 40000 / (40 * 10) = 100
                    // at the start, 20000 / 400 = 50 halfway; the label truncates, so 39999 ms
                    // shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings count as on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speekString = ejercicioName;
                    ttsManager.initQueue(speekString);
                }
                progressBar.setProgress(0);

                // Moves to M8 without a transition animation; finishAffinity then closes this
                // activity and those below it in the task with the same affinity.
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        //Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog is shown and the countdown is paused while it is open.
                new DialogCerrarRutina(P8.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown before the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                //Enlace de descarga
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //Continuar

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the continuation prompt if voice is enabled, before the timer
                // restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    //Voz
                    String speekString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speekString);
                }

                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Stops any earlier timer, so two timers never update the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder with the same tick and finish logic; progress
                // still divides by the full duration, so 25000 ms left gives 25000 / 400 = 62 and
                // the bar resumes where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //Voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speekString = ejercicioName;
                            ttsManager.initQueue(speekString);
                        }
                        progressBar.setProgress(0); // To Set the progress to zero

                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }


                }.start();
            }
        });

        //Pausa

        ImageView pausa2 = (ImageView) findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Pausing only sets the flag; the timer stops itself on its next tick and
                    // keeps the last running remainder for Continue.
                    gifImageView.stopAnimation();
                    isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Voz
                    String speekString = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(speekString);
                }
            }
        });

        //Anterior

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the running timer cancels on its next tick
                // instead of later reaching onFinish and starting M8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Voz
                    String speekString = ejercicio0Name;
                    ttsManager.initQueue(speekString);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //Siguiente

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flag setting as the left arrow, so the old timer stops on its next tick and
                // does not open M8 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Voz
                    String speekString = ejercicioName;
                    ttsManager.initQueue(speekString);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        //interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the ad is closed, another is requested, so one can be ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load at the end of onCreate, so an ad can be ready when the exit button is
        // pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even if the countdown itself is still paused.
        gifImageView.startAnimation();
        // The flag is cleared before performClick; the click restarts the timer from timeRemaining
        // and speaks the continuation prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog cerrar rutina

    private class DialogCerrarRutina {
        /**
         * Creating the object shows the dialog at once; callers pause the countdown themselves,
         * and the close and continue buttons only dismiss it, leaving resume to the Continue
         * button.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background, so only the dialog layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
                    // Exit ends this task's stack and opens C8ActN3; the interstitial is shown
                    // only when the monthly flag is false, and isCanceled stops any timer still
                    // running.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),C8ActN3.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //monthly subscription
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // biyearly subscription
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId); // yearly subscription
                        }
                    } else {
                        mInterstitialAd.show();                    }

                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving the screen directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ////////////////////// APS-ADS ///////////////////////////////////

    ////Subscription preferences

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a flag never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Loads one banner request; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner's pause, resume and destroy follow this activity's lifecycle; the null check
        // covers calls before onCreate has assigned it.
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

    /**
     * Each call builds a new request that includes the test device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

}
