/*
 * Runs one timed exercise step as a full-screen Android activity. It shows the exercise's title
 * and looping GIF, counts down 35 seconds on a rotated progress bar and a seconds label, and gives
 * spoken cues and a whistle, each switched by a default preference. Pausing and cancelling work
 * through the shared isPaused and isCanceled flags: a running CountDownTimer checks them on every
 * tick and cancels itself, and a resume builds a new timer from timeRemaining. The left button
 * opens P15. Close and back open a quit dialog that goes to Clase6Nivel2Entreno20 and may show an
 * interstitial ad, with ads controlled by booleans stored in the "MyPrfDB" preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {


    // device id of test device for admob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // name of the preference file
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Loaded in onCreate and reloaded each time it is closed, so the quit dialog has an ad ready
     * to show.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress value computed in onTick.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) switches. They
     * are separate from the PREF_FILE store that holds the ad flags.
     */
    private SharedPreferences sharedPref;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise. A running timer cancels itself
     * on its next tick while this is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time stored by a tick that ran while unpaused. The resume button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each resume, so it always refers to the most recently started timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Exercise data set in onCreate and handed to the detail screen as intent extras.
     */
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioVideo;


    /**
     * Mode 0 opens the file privately. Both helpers open the same PREF_FILE store, which holds the
     * ad-related flags and not the voice or whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * <p/>
     * Get boolean value from SharedPreferences at 'key'. If key not found, return false
     *
     * @param  key                                        SharedPreferences key
     * @return             boolean      False if key not found
     * ------------------------------------------------------------------------------------------------------------------
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * <p/>
     * Save a key-value pair in SharedPreferences
     *
     * @param key  SharedPreferences key
     * @param flag SharedPreferences value
     * ------------------------------------------------------------------------------------------------------------------
     */
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        // commit() writes synchronously. Its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses the countdown and the GIF, then shows the plan's info dialog. Nothing resumes
        // automatically; the user must press the continue button.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Display alert dialog
                new DialogInfoClases6Nivel2Entreno20(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";


        // Slots ejer11 to ejer15 are hidden. ejer10 gets its icon further down.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView Title = (TextView) findViewById(R.id.titulo);
        Title.setText(ejercicioName);

        ImageView imagen_v = (ImageView) findViewById(R.id.image);
        imagen_v.setImageResource(R.drawable.clases_06);

        // Reads the whole GIF asset into memory before handing it to the view. If the asset cannot
        // be opened, the exception is swallowed and the view stays empty while the timer still
        // runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif );
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener can capture them. They keep the values as
        // they are at this point in onCreate.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the timer on its next tick and opens the detail screen with the extras
                // keys titulo, desc, gif and video.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Context context = M15.this;
                Intent detailIntent = new Intent(M15.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titleText);
                detailIntent.putExtra("desc", descText);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);
                M15.this.startActivity(detailIntent);
            }
        });

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        // Only the monthlyId flag decides the outcome. When it is true the banner is hidden and
        // the nested biyearly and yearly checks only hide it again. When it is false a banner
        // request is made.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If monthly, biyearly or yearly subscription purchased, then don't display banner ads
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            //Banners
            setUpBottomBanner();
        }
        // Resume control. It restarts the GIF, clears both flags and starts a fresh timer from
        // timeRemaining, because a timer stopped by the flags has already cancelled itself.
        final ImageView start_b = (ImageView) findViewById(R.id.continuar);
        start_b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // resume timer from the remaining time

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationMillis = timeRemaining;
                // Cancels the previous timer first, so two timers never both update the label and
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText("" + (int) (millisUntilFinished / 1000));
                            // Maps the remaining milliseconds to a percentage. With duration 35
                            // the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349
                            // ms gives 0.
                            int progressStatus = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressStatus);
                            // store remaining time
                            timeRemaining = millisUntilFinished;
                        }else{
                            // stop timer
                            cancel();
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();
                // Speech defaults to on when the "voz" preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });


        ImageView pause_b = (ImageView) findViewById(R.id.pausa);
        pause_b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops only the GIF directly. The timer keeps running until its next tick sees
                // isPaused and cancels itself, and that tick does not overwrite timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // stop timer
                isPaused = true;
            }
        });

        final ImageView left_b = (ImageView) findViewById(R.id.left);
        left_b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Setting both flags makes the current timer cancel itself before this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.pausa);
                    final String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(pause + nombreEjercicio);
                }
                Intent intent21 = new Intent(M15.this, P15.class);
                startActivity(intent21);
                // Zero animation resources, so the switch to P15 happens without a transition.
                overridePendingTransition(0, 0);
                // close this activity
                finish();
            }
        });

        ImageView right_b = (ImageView) findViewById(R.id.right);
        // This step offers no forward control. Leaving is done through left, close or back.
        right_b.setVisibility(View.GONE);
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the quit dialog and pauses. Closing the dialog with cerrar or continuar does not
        // resume the timer.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Display alert dialog
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then shares the store link as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be assigned before the first timer starts below, because its onTick
        // writes to them. The 180 degree rotation makes the bar drain from the opposite side.
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        progressBar.setRotation(180.0f);
        textView = ((TextView) findViewById(R.id.timer));


        // Created after the listeners are registered but before any click can run. The listeners
        // and onCountdownFinish only use it when they are invoked.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // start timer
        long durationMillis = duration * 1000;
        // First run: 35 × 1000 = 35000 ms, with 100 passed as the tick interval. Its tick logic
        // matches the resume timer so that pause and cancel behave the same for both.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 34999 ms shows "34".
                    textView.setText("" + (int) (millisUntilFinished / 1000));
                    int progressStatus = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressStatus);
                    // store remaining time
                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancellation is the only way a pause or cancel takes effect. The flags are
                    // checked here and not at the click sites.
                    cancel();
                }

            }

            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();

        // Google Ad Interstitial //

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The listener below reloads after each close so a
        // later show can display a fresh ad.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // First load, started at creation so an ad can be ready by the time the quit dialog is
        // used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible and is stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Display alert dialog
        new DialogCerrarRutina(this);
        // super is not called, so back never closes the screen directly. It pauses the exercise
        // and asks through the quit dialog instead.
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by either timer when it runs out. It shows the end text, empties the bar, stops the
     * GIF and plays the whistle and spoken end cue when their preferences allow.
     */
    private void onCountdownFinish() {
        // update view
        progressBar.setProgress(0);
        textView.setText("" + this.getString(R.string.end));
        gifImageView.stopAnimation();
        // play sound
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle defaults to on when "pito" is unset.
            SoundPool.playWhistle(getApplicationContext());
        }
        // say 'time is over'
        if (sharedPref.getBoolean("voz", true)) {
            final String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }

    }

    /**
     * Each request names DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Called only when the monthlyId flag is false. Both listener callbacks are empty.
     */
    private void setUpBottomBanner(){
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

    // Class to display the dialog asking whether to quit the routine
    private class DialogCerrarRutina{

        /**
         * ----------------------------------------------------------------------------------------------------------------------------
         * <p/>
         * Constructor for DialogCerrarRutina class. Displays the quit routine dialog
         *
         * @param  mContext      activity context
         * ----------------------------------------------------------------------------------------------------------------------------
         */
        private DialogCerrarRutina(Context mContext) {
            // The dialog is built around the given context; a title-less window with a transparent
            // background lets the layout draw its own frame. Being cancelable, it also closes on
            // back or an outside touch.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);


            // Only dismisses; the exercise stays paused.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Set action for exit button
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the plan screen first and then decides about the interstitial. As with
                    // the banner, only the monthlyId flag changes the outcome.
                    M15.this.startActivity(new Intent(M15.this.getApplicationContext(), Clase6Nivel2Entreno20.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Stops the running timer on its next tick; the dialog and this activity are
                    // then closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Set action for continue button
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only dismisses. The user must press the activity's continue button to
                    // restart the countdown.
                    dialog.dismiss();
                }
            });

            // Show dialog
            dialog.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Keeps the banner's lifecycle in step with the activity. The null checks are kept
            // although onCreate always assigns mBottomBanner.
            mBottomBanner.resume();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner with the activity stops its work while the activity is not in
            // front.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer is always set by onCreate. Cancelling here stops ticks from touching
        // views after the activity is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
