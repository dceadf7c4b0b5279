/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, starts a countdown of duration * 1000 milliseconds with a seconds readout and a progress
 * bar, and at the end plays a whistle and speaks a closing line depending on the "pito" and "voz"
 * preferences. The pause, info, share, back and close actions set isPaused, which makes the
 * running timer cancel itself on its next tick; the continue button builds a new timer from
 * timeRemaining. The left arrow leaves for Pause_24, and the exit dialog returns to
 * Clase10ActivityEntreno11. Subscription flags stored under PREF_FILE decide whether the bottom
 * banner is loaded and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Owns a single active countdown, the TTS manager and the ad objects; its click listeners
 * coordinate only through the isPaused, isCanceled and timeRemaining fields.
 */
public class MainActivity24 extends AppCompatActivity {

    /**
     * Name of the private preferences store that holds one boolean per subscription product id; it
     * is separate from the default preferences read for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds, set once in onCreate; it is also the base of the progress
     * divisor, so it must not be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Checked on every tick; when true the timer cancels itself, so a pause takes effect within
     * one 100 ms interval. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left arrow or the exit button; like isPaused it stops the timer
     * at its next tick, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value,
     * which stays 0 until such a tick has run.
     */
    private long timeRemaining = 0; // Store remaining time
    /**
     * Replaced on every resume, so only the latest instance is cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;



    /**
     * Exercise data filled in onCreate and forwarded to DetailActCls when the info area is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Mode 0 is private mode, so the flags are readable only by this app.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences( PREF_FILE,0);
    }
    /**
     * Get the prefrences editor to save values
     */
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Get the Boolean value of the item
     */
    public boolean getSubscribeItemValueFromPref(String productId)
    {
        // Unknown product ids read as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(productId,false);
    }

    /**
     * Set the Boolean value of the item
     */
    public void saveSubscribeItemValueToPref(String productId,boolean value)
    {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceStateMain) {
        super.onCreate(savedInstanceStateMain);
        // Portrait only, so turning the device does not recreate the activity and restart
        // onCreate's countdown from the full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // The GIF name must match a file in assets; the video id is passed to the detail screen
        // unchanged.
        ejercicioName       = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc       = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif        = "barra_m3_15.gif";
        ejercicioVideo      = "2kt9o2PNYZ0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the GIF view as bytes; an IOException
        // is caught and ignored, so setup continues without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout ejercicioDetails = (LinearLayout) findViewById(R.id.info);
        ejercicioDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Pausing before opening the detail screen stops the countdown; on return onStart
                // restarts the GIF, but the timer stays stopped until continue is pressed.
                isPaused = true;
                Intent mIntent = new Intent(MainActivity24.this, DetailActCls.class);
                mIntent.putExtra("titulo", titu);
                mIntent.putExtra("desc", des);
                mIntent.putExtra("gif", gifName);
                mIntent.putExtra("video", videoId); startActivity(mIntent);

            }
        });


        ImageView img = (ImageView) findViewById(R.id.ejer24);
        img.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is parsed from a string, so "35" gives a duration of 35 seconds.
        final String tiem = "35";
        duration = Integer.parseInt(tiem);

        ImageView ImageinfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        ImageinfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the class info dialog pauses the countdown in the same way as the pause
                // button.
                isPaused = true;

                new DialogInfoClase9Entreno7(MainActivity24.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthlyId flag is true; the inner biyearlyId and
        // yearlyId checks run only in that case and set the same visibility, so with monthlyId
        // false setUpBottomBanner runs regardless of the other two flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);


                }

            }

        }
        else
        {
            this.setUpBottomBanner();

        }


        //----------------------------Start Workouts--------------------------------------////////////
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by building a new timer from timeRemaining, because a timer cancelled on pause
        // is never restarted.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the timer with the remaining time
                long startTime = timeRemaining;

                // Cancelling any existing timer first keeps two timers from writing to the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full length: with duration 35 the
                            // divisor is 350, so 35000 ms left gives 100, and 17500 ms gives 50
                            // while the text shows 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store the remaining time
                        } else {
                            // A paused or cancelled tick ends this timer, and timeRemaining keeps
                            // the last unpaused value for the next resume.
                            cancel(); // Pause the timer by canceling it
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" default preference, true when unset, gates every spoken prompt on this
                // screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }
            }
        });




        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
                // Only the flag is set here; the timer stops itself on its next tick.
                isPaused = true;

            }
        });

        // Pause Rutina
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer stops at its next tick, and the activity is then
                // finished, so this countdown never resumes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.pausa);
                    String speechText2 = ejercicioName;
                    // The two strings are joined with no separator.
                    ttsManager.initQueue(speechText + speechText2);
                }

                Intent mIntent = new Intent(MainActivity24.this, Pause_24.class);
                MainActivity24.this.startActivity(mIntent);
                // Zero animations make Pause_24 replace this screen without a visible transition.
                MainActivity24.this.overridePendingTransition(0, 0);
                MainActivity24.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // This screen has no forward arrow.
        right.setVisibility(View.GONE);

        // Cerrar Rutina
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Because the countdown is paused
                // alongside it, choosing continue in the dialog only dismisses it, and the
                // continue button is still needed to resume.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String app_url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Sends the store link as plain text through the system chooser.
                Intent shareIntend = new Intent(Intent.ACTION_SEND);
                shareIntend.setType("text/plain");
                shareIntend.putExtra(Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(shareIntend, "Share with"));
            }
        });

        // These views must be bound before the first timer below ticks or any resume click
        // arrives.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while progress falls from 100 to 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        //---------------------------ESPEAK-------------------------/////
        ttsManager = new TTSManager();
        // Initialized before any listener can queue speech.
        ttsManager.init(this);
        //--------------------------------------------------------------////////
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Store the remaining time
                } else {
                    cancel(); // Pause the timer by canceling it
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The first countdown starts at once with duration * 1000 = 35000 ms and 100 ms ticks; its
        // tick handling matches the resume timer's.
        countDownTimer.start();

        //---------------------ANUNCIOS INTERSTICIALES-------------------------//////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After each close a new interstitial is requested, so one can be ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //--------------------------------------------------------------////////
        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        // Resets the bar and text to the end state; the GIF stays stopped even though onStart
        // would restart it on a later return.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The "pito" preference, true when unset, gates the whistle.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String speechText = getResources().getString(R.string.end);
            ttsManager.initQueue(speechText);
        }
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close icon, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Starts the workout list screen before this one finishes.
                    Intent mIntent = new Intent(getApplicationContext(), Clase10ActivityEntreno11.class);
                    startActivity(mIntent);
                    // An interstitial is shown only when the monthlyId flag is false; the nested
                    // checks below do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                            }
                        }
                    } else
                        {
                            mInterstitialAd.show();
                        }

                    // Marks the countdown cancelled before finishing, so no later tick updates the
                    // views.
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
    private void requestNewInterstitial()
    {
        // Each request registers DEVICE_ID through addTestDevice before loading.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest1);
    }
    /**
     * Set an ad for the bottom banner
     */
    private void setUpBottomBanner()
    {
        // Runs only for non-subscribers; the listener's callbacks are empty.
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

    /**
     * onResume of Activity
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * onPause of Activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * onDestroy of Activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the current timer stops callbacks after the views are gone; earlier timers
        // were already cancelled when they were paused or replaced.
        countDownTimer.cancel();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
