/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF and a
 * countdown with a progress bar, speaks cues through TTSManager and shows Mobile Ads banner and
 * interstitial ads unless a stored subscription flag says otherwise. The countdown is paused by
 * setting isPaused or isCanceled, which makes the running timer cancel itself on its next tick,
 * and it is resumed by rebuilding a timer from timeRemaining. When the countdown ends, or the
 * right arrow is tapped, the screen moves on to P8; the left arrow goes back to P7. Both moves
 * finish this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise screen: fixed content is assigned in onCreate, and the pause, cancel and resume
 * flags below are shared between the button handlers, the timers' tick callbacks and the lifecycle
 * methods.
 */
public class M7 extends AppCompatActivity {
    /**
     * Content for this one exercise, all set at the start of onCreate; ejercicioNext is the name
     * spoken when moving on to the next screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // TTS object
    private TTSManager ttsManager = null;

    /**
     * Subscription flags live in this private preference file (mode 0), separate from the default
     * preferences that hold the voice and whistle settings.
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
     * Returns false when the product id has never been stored, so an unknown subscription counts
     * as not subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private GifImageView gifImageView;

    /*TIMER*/
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it
     * once.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; the timers and the progress formula below depend on it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Either flag makes the next onTick of the current timer call cancel() instead of updating the
     * UI. The timer only stops on its following tick, not at the moment the flag is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) settings, both
     * on by default.
     */
    private SharedPreferences sharedPref;

    /**
     * AD FREE
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Banner ad view from the layout; set up only for users without the monthly subscription flag.
     */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Wires every button, then creates TTSManager and starts the first countdown. The button
     * handlers use ttsManager, progressBar and textView, which are assigned further down, so they
     * only work because clicks can't arrive before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so rotation can't recreate the activity and restart the countdown.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif =  "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z40);

        // Header background image for this routine.
        ImageView imageBack = (ImageView) findViewById(R.id.image);
        imageBack.setImageResource(R.drawable.clases_20);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // Loads the GIF from assets as raw bytes. If the asset can't be read, the IOException is
        // swallowed and the screen carries on without an animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {

        }

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView ejer1 = (ImageView) findViewById(R.id.ejer7);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        // The info area stops the animation and pauses the timer, then opens DetailActCls with
        // title, description, GIF asset name and video id as extras.
        LinearLayout boton1 = (LinearLayout) findViewById(R.id.info);
        boton1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                //los envio los datos en un arreglo de datos tipo itent intent
                startActivity(intent);
            }
        });

        // duration comes from the fixed string "40", so every countdown on this screen is 40
        // seconds.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String temp = "40";
        duration = Integer.parseInt(temp);

        // Opens the routine info dialog and pauses both the GIF and the countdown.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases20NoEquip(M7.this);
            }
        });

        /**
         *BANNER AD
         */
        // Assign ad view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //check if user has subscribe item and hide ads
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides visibility: without it the banner loads, and with it
            // the banner stays hidden.
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        // Resume: clears both flags and replaces any existing timer with a new one that starts
        // from timeRemaining, the value saved by the last tick. onStart also triggers this handler
        // through performClick.
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate, but counts only the
                // remaining time.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is remaining ms divided by duration*10. With 40 s that is
                            // ms/400, so 40000 gives 100, 20000 gives 50 and 0 gives 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i );
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        ///Execute when Finish
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();



                //provide verbal feedback if set in settings
                if(sharedPref.getBoolean("voz", true)) {
                    //if sound is false, user can change sound in Settings Activity
                    String d = getResources().getString(R.string.sn_weiter);
                    // Spoken only when the voice setting is on; the TTS queue is used for the
                    // resume cue.
                    ttsManager.initQueue(d);
                }


            }
        });

        // Pause: stops the GIF, speaks the pause cue, then sets isPaused. The timer keeps
        // timeRemaining and stops on its next tick.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //provide verbal feedback if set in settings
                if(sharedPref.getBoolean("voz", true)) {
                    String d = getResources().getString(R.string.sn_pause);
                    //if sound is false, user can change sound in Settings Activity
                    ttsManager.initQueue(d);
                }
                isPaused = true;
            }
        });

        // Previous exercise: setting both flags makes the old timer stop on its next tick, the
        // name of this exercise is spoken, and P7 opens with no transition animation.
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;
                //provide verbal feedback if set in settings
                if(sharedPref.getBoolean("voz", true)) {
                    String d = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    //if sound is false, user can change sound in Settings Activity
                    ttsManager.initQueue(d + nombre);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next exercise: works like the left arrow, but speaks ejercicioNext and opens P8, the
        // same target used by onCountdownFinish.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;
                //provide verbal feedback if set in settings
                if(sharedPref.getBoolean("voz", true)) {
                    String d = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    //if sound is false, user can change sound in Settings Activity
                    ttsManager.initQueue(d + nombre);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close asks for confirmation through DialogCerrarRutina and pauses the countdown.
        // Dismissing the dialog leaves the timer paused until Continue on the screen is tapped.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // custom dialog
                final Context activity = M7.this;
                DialogCerrarRutina dialog = new DialogCerrarRutina(activity);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sends the app's store link as plain text through the system chooser, pausing the
        // countdown first.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        // get the progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the reverse direction as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);


        // get the text view
        textView = (TextView) findViewById(R.id.timer);

        //Initialize TTS
        ttsManager = new TTSManager();
        // Initialized with this activity as context before the timer starts, so the cues in the
        // handlers have an engine.
        ttsManager.init(this);


        // 40 s × 1000 = 40000 ms for the first run.
        int milis = duration * 1000;
        // First countdown. Each tick shows the whole seconds left (39999 ms shows 39), updates the
        // bar and records timeRemaining for later resumes.
        countDownTimer = new CountDownTimer(milis, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                ///Execute when Finish
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        /*****************
         * INTERSTITIAL AD
         * ********************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded now so it can be shown when the user leaves through the close
        // dialog.
        mInterstitialAd.setAdUnitId(this.getResources().getString(
                R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {

            // Loads a fresh ad after each one is closed, so a later show has content.
            @Override
            public void onAdClosed() {
                // Request for a new interstitial ad
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Restarts the GIF on every start, and resumes the countdown only when onStop had interrupted
     * a running one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so that the flag resumes the countdown only once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    /**
     * If the countdown is running when the screen leaves view, it is paused and marked for resume.
     * A countdown the user paused stays paused after the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is recorded here, because isPaused or isCanceled means it is
        // already stopping.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes the screen directly; it opens the same
     * confirmation dialog as the close button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {

        // custom dialog
        final Context activity = M7.this;
        DialogCerrarRutina dialog = new DialogCerrarRutina(activity);
        gifImageView.stopAnimation();
        isPaused = true;
    }





    /**
     * Building the object builds and shows the dialog at once; callers keep no useful reference to
     * it.
     */
    private class DialogCerrarRutina  {

        private DialogCerrarRutina(Context activity) {

            // Dialog without a title and with a transparent window background, so only the custom
            // layout shows.
            final Dialog d = new Dialog(activity);
            // Must come before setContentView; window features can't be requested after content is
            // set.
            d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            d.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });

            // Exit goes to the routine overview Cl20Act, shows the interstitial to users without
            // the monthly flag, and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The overview is started before finish(), so it is the activity left behind
                    // once this one closes.
                    startActivity(new Intent(getApplicationContext(), Cl20Act.class));
                    //Show Full Screen Ad
                    /***********
                     * SUBS
                     */
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Makes any running timer cancel itself on its next tick instead of firing
                    // onCountdownFinish after this screen is gone.
                    isCanceled = true;
                    d.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });
            d.show();
        }



    }
    /**
     * Called by either timer's onFinish. It resets the bar, plays the whistle and speaks the next
     * exercise name when the settings allow, then moves on to P8.
     */
    private void onCountdownFinish() {
        ///Execute when Finish
        progressBar.setProgress(0);

        //play whistle if set in settings
        if(sharedPref.getBoolean("pito", true)) {
            // The whistle setting defaults to on when it has never been saved.
            SoundPool.playWhistle(getApplicationContext());
        }
        //provide verbal feedback if set in settings
        if(sharedPref.getBoolean("voz", true)) {
            // The spoken text is the pausa string followed directly by the next exercise's name.
            String d = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            //if sound is false, user can change sound in Settings Activity
            ttsManager.initQueue(d + nombre);
        }
        // No transition animation, so consecutive exercise screens swap in place.
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Setting up ad banner
     */
    private void setUpBottomBanner() {
        // Banner request tagged with the test device id so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Set ad Listener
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
     * Banner lifecycle is forwarded from the activity; the null checks protect against the view
     * being missing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*****************
     * INTERSTITIAL AD
     * ********************/
    private void requestNewInterstitial() {
        // Same test-device request as the banner; called at startup and again from onAdClosed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
