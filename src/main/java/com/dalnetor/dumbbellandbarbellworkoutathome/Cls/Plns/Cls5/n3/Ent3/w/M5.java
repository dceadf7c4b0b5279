/*
 * Runs one timed exercise screen of a routine. It shows the exercise's GIF from the app assets,
 * counts down a fixed 20-second interval on a seconds label and a progress bar, and opens P6 when
 * the time runs out. The pause, resume, previous (P5), next (P6), info, share and close controls
 * all work through the shared isPaused and isCanceled flags and timeRemaining. A tick updates the
 * screen and stores the milliseconds left only while both flags are false; otherwise it cancels
 * its timer, and resuming starts a fresh timer from timeRemaining. Spoken cues and a whistle
 * follow the "voz" and "pito" preferences, and banner and interstitial ads are requested unless
 * the monthly subscription flag in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.DialogInfoClases5Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Milliseconds left in the current interval. It starts at 0 and only the tick callbacks write
     * it; the resume button uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can replay the resume click once on
     * return.
     */
    private boolean resumeOnStart = false;
    /**
     * Setting either flag stops ticks from updating the screen and makes the next tick cancel its
     * timer. isCanceled is also set when leaving the screen, so onStop does not plan an automatic
     * resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioNext;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    /**
     * Interval length in seconds. It gives the first timer's length and the divisor for the
     * progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Holds the subscription flags. It is a separate file from the default preferences that hold
     * the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB"; //preference file
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the file in private mode (0) on each call; no instance is kept.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for a key that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_SUSBSCRIBE_ITEM){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(KEY_SUSBSCRIBE_ITEM,false);
    }
    public void saveSubscribeItemValueToPref(String KEY_SUSBSCRIBE_ITEM,
                                             boolean SHOULD_KEY_SUSBSCRIBE_ITEM){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.putBoolean(KEY_SUSBSCRIBE_ITEM,SHOULD_KEY_SUSBSCRIBE_ITEM).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoclases = findViewById(R.id.buttonInfoClases) ;
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only sets the flag. The running timer keeps going until
                // its next tick, at most 100 ms later, sees isPaused and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno3(M5.this);
            }
        });

        // The exercise data is fixed for this screen. The final copies below are the values the
        // info listener captures.
        ejercicioName =  getResources().getString(R.string.z38);
        ejercicioDesc =  getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view. If the asset can't be
            // opened, the exception is swallowed and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses and opens DetailActCls, passing the title, description, GIF file name and video
        // id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // "voz" and "pito" are read from the app's default preferences, not MyPrfDB, and both
        // count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Default
        String exercise_time_arg = "20";

        //duration in seconds
        duration = Integer.parseInt(exercise_time_arg);

        //Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only repeat the hiding. When the monthly flag is false, the banner loads whatever
        // the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //Do not request admob here..user subscribed
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //Do not request admob here..user subscribed
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //Do not request admob here..user subscribed
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume. It clears both flags, cancels any old timer and starts a new one of
        // timeRemaining ms that ticks every 100 ms. Without clearing the flags first, the new
        // timer's first tick would cancel it at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //Calling CountDownTimer when continue button is clicked
                final long millisInFuture = timeRemaining;
                final long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 19,950 ms left shows 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Calculation of 100%
                            int procent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(procent);
                            //Save current timestamp
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    //When countdown finishes then call below function
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is spoken only while the "voz" switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sound);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause only sets the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last unpaused tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound);
                }
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Previous. Setting both flags stops the timer and keeps onStop from planning a
                // resume. The cue joins the pausa string with this exercise's name, then P5 opens
                // with no transition animation and this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sound + ejercicioName);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Next. It works like previous but opens P6 and announces the next exercise's
                // name.
                isPaused = true;
                isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String sound = getResources().getString(R.string.pausa);
                ttsManager.initQueue(sound + ejercicioNext);
            }
            Intent intent = new Intent(M5.this, P6.class);
            startActivity(intent);
            overridePendingTransition( 0, 0);
            finish();


            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog decides whether to leave. Either way the timer is paused until the
                // resume button is pressed.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is set before the chooser opens, so if onStop runs it finds the timer
                // paused and does not auto-resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textView = (TextView) findViewById(R.id.timer);

        // The bar is drawn rotated by 180 degrees, so it fills from the opposite end.
        progressBar.setRotation(180);

        ttsManager = new TTSManager();
        // Every use of ttsManager is in a click handler or in onCountdownFinish, so it is ready
        // before any of them can run.
        ttsManager.init(M5.this);

        //duration is in seconds, multiply by 1000 to get milli seconds
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;

        // The first countdown is 20 × 1000 = 20,000 ms at 100 ms ticks, with the same tick rules
        // as the resume timer.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Calculation of 100%
                    int procent = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(procent);
                    //Save current timestamp
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            //On countdown finish call below function
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        //load or create mInterstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        //Add a listener to mInterstitial
        mInterstitialAd.setAdListener(new AdListener() {
            // After an interstitial closes, another one is requested so one can load before the
            // next exit.
            public void onAdClosed() {

                //Load the ad
                requestNewInterstitial();

            }

        });

        // Starts loading the first interstitial as soon as the screen is created.
        requestNewInterstitial();

    }

    //Start the Gif Animation here
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, including the first launch.
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click, so the resume runs only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This applies only when the timer was really running. It marks the timer paused,
        // remembers to resume, and cancels it right away instead of waiting for a tick. A screen
        // the user had already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Both timers call this from onFinish. It empties the bar, plays the whistle and speaks the
     * next exercise's name when each switch is on, then moves to P6 the same way the next button
     * does.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sound = getResources().getString(R.string.pausa);
            ttsManager.initQueue(sound + ejercicioNext);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * The request marks DEVICE_ID as a test device. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner(){
        //Request for ads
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
        // The banner's pause, resume and destroy follow the activity's own lifecycle callbacks.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }

    }
    /**
     * Its constructor builds and shows the close dialog, so callers only create an instance. The
     * handlers use the outer activity's finishAffinity, startActivity and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, a touch outside or the back key dismisses it and leaves
            // the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The view with id buttonSalir leaves the routine.
                    // finishAffinity closes this task's activities before C5N3E3 opens fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E3.class));

                    // The interstitial is shown only when the monthly flag is false. The nested
                    // branches for the other two flags do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //User has subscribed so do not request for ad
                        //Do not show interstital ad

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //User has subscribed so do not request for ad
                            //Do not show interstital ad
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //User has subscribed so do not request for ad
                                //Do not show interstital ad
                            }
                        }

                    } else {
                        //Show interstitial Ad
                        mInterstitialAd.show();
                    }
                    // onStop runs after this handler returns, so it sees this flag and does not
                    // plan a resume.
                    isCanceled = true;
                }
            });
            // The view with id buttonContinuar only closes the dialog. The timer
            // stays paused until the resume button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Request a new Ad
     */
    private void requestNewInterstitial() {
        // Each call builds a new request marked with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
