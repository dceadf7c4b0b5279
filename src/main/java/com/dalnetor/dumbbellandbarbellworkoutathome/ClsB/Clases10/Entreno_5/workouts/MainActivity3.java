/*
 * Runs one timed exercise screen: it shows the exercise name and a looping GIF, counts down 35
 * seconds on a text label and a reversed progress bar, and then hands over to a pause screen.
 * Pausing works through the isPaused and isCanceled flags, which each timer tick checks before
 * cancelling itself. Meanwhile timeRemaining keeps the last active tick, so the start button can
 * build a fresh timer that continues from there. onStop and onStart use resumeOnStart to halt a
 * running countdown and resume it by clicking the start button. Subscription flags read from a
 * private preference file decide whether the banner is loaded and the interstitial is shown on
 * exit, while default preferences switch the spoken prompts and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Texts for the current exercise, filled once in onCreate; ejercicioNext is the name spoken
     * when moving on to Pause_4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Exercise length in whole seconds; the tick handlers divide by duration * 10 to scale the
     * progress bar.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every control that interrupts or leaves the countdown; the next tick sees it and
     * cancels the timer, and only the start button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left; onStop checks it together with isPaused, so a left
     * screen is not flagged for resume.
     */
    private boolean isCanceled = false;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    private SharedPreferences sharedPref;

    //Tts
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preference file, opened with mode 0, that holds the subscription flags; it is
     * separate from the default preferences used for voice and whistle.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Milliseconds left at the last tick that ran while active; the start button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name and description come from string resources, the GIF is an asset file name, and the
        // video value is only passed on to the detail screen.
        ejercicioName ="" + getResources().getString(R.string.barra_m1_3);
        ejercicioDesc = "" + getResources().getString(R.string.Desc_barra_m1_3);
        ejercicioGif  = "barra_m1_3.gif";
        ejercicioVideo  = "KI05yvHOIBk";

        ejercicioNext = "" + getResources().getString(R.string.barra_m1_14);

        ImageView ImagenEjercicio = (ImageView) findViewById(R.id.image);
        ImagenEjercicio.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because the GIF view takes a byte array; on
            // IOException the view stays without animation and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies let the click listener below capture these values.
        final String titulo0 = ejercicioName;
        final String desc0 =  ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        ImageView buttonGif = (ImageView) findViewById(R.id.ejer3);
        buttonGif.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonDesc = (LinearLayout) findViewById(R.id.info);
        buttonDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, and the user must press start to
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0 );
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);

            }
        });

        // Load the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 35, so the first timer runs for 35,000 ms.
        String seconds = "35";

        // Exercise duration in seconds
        duration = Integer.parseInt(seconds);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno1(MainActivity3.this);
            }
        });

        //Get the bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading it; the nested
        // checks apply the same GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // User has purchased an ad free
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining; any older timer is cancelled first, so it does not
                // keep ticking on the same views alongside the new one.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer created in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));

                            timeRemaining = millisUntilFinished;

                        }else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinished();
                    }
                };
                countDownTimer.start();

                // Voice prompts default to on when the "voz" preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String s0 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate, which completes before any
                    // click can be handled.
                    ttsManager.initQueue(s0);
                }
            }
        });

        // Pauses the workout
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) ) {
                    String s0 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s0);
                }
                // The next tick sees this flag and cancels the timer, so timeRemaining keeps the
                // last displayed value.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the running timer at its next tick and keep onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) ) {
                    String s0 = getResources().getString(R.string.pausa);
                    String s1 = ejercicioName;
                    // Announces the pause string followed by this exercise's own name.
                    ttsManager.initQueue(s0+s1);
                }

                // Opens the earlier pause screen with no transition animation and finishes, so
                // this exercise is not left in the back stack.
                Intent intent=new Intent (MainActivity3.this,Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) ) {
                    String s0 = getResources().getString(R.string.pausa);
                    String s1 = ejercicioNext;
                    // Announces the pause string followed by the next exercise's name, as the
                    // finished countdown does.
                    ttsManager.initQueue(s0+s1);
                }

                Intent intent=new Intent (MainActivity3.this,Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the inner dialog class shows the exit dialog at once.
                DialogCerrarRutina DialogCerrarRutina = new MainActivity3.DialogCerrarRutina(MainActivity3.this);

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

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares the app's store listing address as plain text through the system chooser.
                shareIntent.putExtra(shareIntent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                MainActivity3.this.startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Get ProgressBar from the UI, and rotate it 180 degrees
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With the bar turned around, it shrinks from the opposite side as progress falls.
        progressBar.setRotation(180.0f);

        // Get TextView from XML
        textView = (TextView) findViewById(R.id.timer);

        // Initialize the TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // Calculate total duration of progress bar
        long duration = this.duration * 1000;

        // Countdown timer, countdown interval, and progress increase
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or cancelled state makes the timer cancel itself on this tick rather
                // than from the click handlers.
                if(!isPaused && !isCanceled){
                    // Integer division shows whole seconds, so 34,900 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 35 the divisor is 350: 35,000 ms gives 100, 17,500 ms gives
                    // 50, and anything under 350 ms gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / (MainActivity3.this.duration * 10)));

                    timeRemaining = millisUntilFinished;

                }else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinished();
            }
        };
        countDownTimer.start();
// Initialize an InterstitialAd instance
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial ad unit comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (!mInterstitialAd.isLoaded()) {
        }
        // Each close starts a new load, so an ad can be ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // reloading the interstitialAd
                requestNewInterstitial();
            }

        });
        // Request a new NewInterstitial
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every return to the foreground, including the first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the start button reuses its logic to rebuild the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a paused or left screen
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // super is not called, so Back opens the exit dialog and pauses instead of closing the
        // screen.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish, once the countdown has run out without being paused.
     */
    private void onCountdownFinished() {
        progressBar.setProgress(0);

        // The whistle defaults to on when "pito" was never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true) ) {
            String s0 = getResources().getString(R.string.pausa);
            String s1 = ejercicioNext;
            ttsManager.initQueue(s0+s1);
        }

        // Moves to the next pause screen with no transition and finishes this exercise.
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the object itself holds
     * no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final android.app.Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap closes the dialog like the close button, and in each case the
            // countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Set up custom alert dialog for exiting workout
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until start is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens Clase10ActivityEntreno5 first, then shows the interstitial only to
                    // users without the monthly flag.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno5.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }


                    // Marks the screen as left, then dismisses the dialog before finishing, so its
                    // window is closed before the activity ends.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close button, this only dismisses, and the user must press start to
                    // resume.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    //Setup Banner Ad
    private void setUpBottomBanner() {
        // Banner request with the test device registered.
        AdRequest bottomrequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomrequest);
        // Both listener callbacks are empty, so loading and closing trigger nothing further.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Passes the screen's lifecycle on to the banner so its ad refresh resumes and pauses
            // with the screen.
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
            // Releases the banner's resources when the screen is destroyed.
            mBottomBanner.destroy();
        }
    }

    //Setup Interstitial Ad
    private void requestNewInterstitial() {
        // Called once from onCreate and again each time an interstitial is closed.
        AdRequest interRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(interRequest);
    }
}
