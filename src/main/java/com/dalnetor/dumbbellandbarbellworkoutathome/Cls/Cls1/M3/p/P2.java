/*
 * Runs one timed exercise screen: it shows the exercise title and animated GIF, counts down from
 * 40 seconds on a progress bar and text timer, then moves on to the next exercise screen. The
 * countdown, the GIF and the shared isPaused, isCanceled and timeRemaining fields work together.
 * Pause stops ticking. Continue builds a fresh timer from the saved remaining time. Previous, next
 * and exit cancel it for good. Spoken cues and the whistle follow the "voz" and "pito" flags in
 * the default preferences, while subscription flags in a separate preference file decide whether
 * the banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity that keeps the timer and pause state for the exercise across its button handlers, its
 * lifecycle callbacks and the exit dialog.
 */
public class P2 extends AppCompatActivity {

    /**
     * Opens the subscription preference file in mode 0, which is private to the app. It is a
     * separate store from the default preferences kept in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on the same subscription file each time, so a caller must commit the
     * edits it makes on that editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //Shared preference to store user detail
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Bottom banner. It is null only before onCreate finds it, which is why the lifecycle methods
     * check it.
     */
    private AdView mBottomBanner;

    // Obtenemos el título de la actividad ejercicio
    String ejercicioName;
    /**
     * Name spoken when the user goes back to the previous exercise, while ejercicioName is spoken
     * on finish and on next.
     */
    String ejercicio0Name;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    /**
     * Tick callbacks read these two flags. Either one being true makes the running timer cancel
     * itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled =false;
    /**
     * Last remaining milliseconds seen by a running tick. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set when the activity stops while the timer is running, so onStart can resume the countdown
     * automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // All texts and media come from fixed resources and assets, so this activity always shows
        // the same exercise.
        ejercicio0Name = getResources().getString(R.string.z04);
        ejercicioName = getResources().getString(R.string.z05);
        ejercicioDesc = getResources().getString(R.string.Desc_z05);
        ejercicioGif = "z05.gif";
        ejercicioVideo = "nRtDrd__ibI";

        //Set nombre del ejercicio
        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        //Set imagen
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes. If the asset
        // cannot be opened, the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Icono que se muestra como numerDots y su color
        ImageView numerDots = findViewById(R.id.ejer2);
        numerDots.setImageResource(R.drawable.ic_ejercicios);
        numerDots.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Get Image
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_01);

        //Get Variables
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opens the detail screen with the title, description, GIF file name and video id as
        // extras, after pausing the animation and the countdown.
        LinearLayout infoVideo = findViewById(R.id.info);
        infoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;

                //Set Intent + Pass variables
                Intent i = new Intent(P2.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        //Get Ids from XML File
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Check to see if the user has purchased ad free using shared preference
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            // Only the monthly flag decides here. When it is true the banner is hidden and never
            // loaded. Otherwise setUpBottomBanner loads it, and the nested checks can only hide it
            // again.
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

        // Voice and whistle settings live in the default preferences, not in the subscription
        // file.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String value = "40";
        // Exercise length in seconds. For example, 40 gives millisInFuture = 40000 below.
        this.duration = (Integer.parseInt(value));

        this.progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        this.progressBar.setRotation(180);

        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P2.this);
        // The int product is widened to long only after multiplying, so 40 * 1000 = 40000 fits
        // comfortably.
        final long millisInFuture = this.duration * 1000;

        ///INFO
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF, then constructs DC1ActM3 with this activity.
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                //Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;

                //Show class info dialog
                DC1ActM3 dialogCerrarRutina = new DC1ActM3(P2.this);

            }
        });

        // Ticks every 100 ms. A tick never restarts itself; resuming always goes through a new
        // timer built by the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by letting the next tick see a flag and cancel this timer, so
                // timeRemaining keeps the value from the last tick before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto a 0 to duration*100 scale. With duration 40 the
                    // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    // The seconds text uses integer division, so 39900 ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both cues default to on when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Goes to the next exercise screen with no transition animation. finishAffinity
                // then closes this activity and those below it in the task with the same affinity.
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();


        ///CERRAR
        final ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                //Call DialogCerrarRutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);

                //Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ///COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                //Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Get App Link
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                // Create Share Intent
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                // Pass link
                intent.putExtra(Intent.EXTRA_TEXT, link);

                //Open Share Dialog
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        ///CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes after a pause, or after onStart replays this click. It clears both flags before
        // the new timer starts, since a set flag would make the first tick cancel it again.
        buttonContinuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                // Says the resume cue before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //Play GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Start CountDownTimer
                long millisInFuture = timeRemaining;

                // A new timer takes over from the saved remaining time. The old one is cancelled
                // here first so only one timer runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining.
                // For example, a pause at 25300 ms restarts at 25300 and the bar shows 63 on the
                // first tick.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ///PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only sets the flag. The timer stops on its next tick, and timeRemaining keeps the last
        // ticked value for the continue button.
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                //Pause GIF
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ///LEFT
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                // Setting isCanceled as well as isPaused ensures a stray tick from the old timer
                // cancels it rather than updating the views after navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //Start previous exercise
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ///RIGHT
        ImageView buttonRight = findViewById(R.id.right);
        // Skips ahead to the next exercise without waiting for the countdown, cancelling the timer
        // in the same way as the previous button.
        buttonRight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //Start next exercise
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        //Reload the interstitial ad after it has been watched
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads another ad after each close, so a later exit from the dialog can show one
                // again.
                requestNewInterstitial();
            }
        });

        // First load, so an ad may be ready by the time the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the replayed click, so a second onStart without a stop in
        // between does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for resume. A
        // countdown that the user paused stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It pauses the countdown and asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, loads the banner, and attaches a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        //Create an ad request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load the banner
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

    //Gets the value of prefkey from the Shared preference file
    public boolean getSubscribeItemValueFromPref(String prefKey) {
        // Missing keys read as false, so a user with no stored subscription flags is treated as
        // not subscribed.
        return getPreferenceObject().getBoolean(prefKey, false);
    }

    //Saves a prefKey in Shared preference file
    public void saveSubscribeItemValueToPref(String prefKey, boolean isSubscribed) {
        // Uses commit, which writes synchronously, so the value is stored before the method
        // returns.
        getPreferenceEditObject().putBoolean(prefKey, isSubscribed).commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Banner pause, resume and destroy follow the activity lifecycle so the ad view stops and
        // releases its work with the screen.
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

    // Request a new interstitial
    private void requestNewInterstitial() {
        // Each call builds a new test-device request and starts loading the interstitial again.
        AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInter);
    }

    ///DIALOG CERRAR RUTINA
    private class DialogCerrarRutina{

        /**
         * Building the object creates and shows the dialog at once. The object itself is not kept
         * by callers.
         */
        private DialogCerrarRutina(Context c){

            final Dialog dialog = new Dialog(c);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it like the close icon. The
            // countdown stays paused in either case.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                    // Exiting returns to the class screen, and the ad is shown on top of it.
                    Intent openMain = new Intent(getApplicationContext(), C1ActM3.class);
                    startActivity(openMain);

                    //Show the interstitial unless the user is subscribed
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        // Reached only when the monthly subscription flag is false.
                        mInterstitialAd.show();

                    }

                    // Marks the timer as cancelled so no tick updates the views after this
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                    // Only closes the dialog. The countdown resumes only when the user presses the
                    // screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
