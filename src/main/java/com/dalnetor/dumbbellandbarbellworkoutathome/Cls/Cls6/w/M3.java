/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name and a looping
 * GIF, counts down 40 seconds with a number and a progress bar, and then moves to the next step's
 * screen. The countdown and the start, pause, skip and close controls share the isPaused and
 * isCanceled flags: a running timer checks them on every tick and cancels itself, and the start
 * button builds a fresh timer from timeRemaining. Lifecycle callbacks stop the GIF and timer when
 * the screen is hidden and restart a countdown that was running. Subscription flags in a private
 * preference file decide whether ads appear, and the default preferences switch the spoken cues
 * and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Set by every control that halts the exercise. A running timer only sees it on its next tick
     * and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left (skip, exit dialog). It stops ticking like isPaused and
     * keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false ;
    /**
     * Last millisUntilFinished recorded by a tick. The start button builds its new timer from
     * this, so a resume continues from the last displayed value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running; onStart consumes it and
     * resets it to false.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. It also sets the scale of the progress bar in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches; both
     * count as on when unset.
     */
    private SharedPreferences sharedPref;


    /**
     * Describe the exercise on this screen. ejercicioName and ejercicioNext are spoken when
     * stepping back or forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Separate from the default preferences; holds one boolean per subscription product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Get preference object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Get editor object of shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Opens the same file as getPreferenceObject; mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get value from shared preference
    public boolean getSubscribeItemValueFromPref(String productId) {
        // A missing key reads as false, so a user with no stored flag counts as not subscribed and
        // gets ads.
        return getPreferenceObject().getBoolean(productId, false);
    }

    //Save item detail in shared preference, ProductId as key and purchase state as value
    public void saveSubscribeItemValueToPref(String productId, boolean purchaseValue) {
        // commit writes synchronously, so a read right after this sees the new value.
        getPreferenceEditObject().putBoolean(productId, purchaseValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name, description and next-exercise title come from string resources; the GIF is a file
        // in assets.
        ejercicioName  = this.getResources().getString(R.string.z08);
        ejercicioDesc  = this.getResources().getString(R.string.Desc_z08);
        ejercicioGif   = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";
        ejercicioNext  = this.getResources().getString(R.string.z11);


        ejer11         = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12         = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13         = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14         = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15         = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before the view gets it. On IOException the view
        // shows nothing and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String desc  = ejercicioDesc;
        final String gif   = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout viewByIdInfo = (LinearLayout) this.findViewById(R.id.info);
        viewByIdInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here stops the timer while the detail screen is open. Because isPaused
                // is already true when onStop runs, resumeOnStart stays false and the user must
                // press start on return.
                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",   desc);
                intent.putExtra("gif",    gif);
                intent.putExtra("video",  video);
                startActivity(intent);
            }
        });

        /*Get shared preferences to see if some settings are different from the default
        settings (ex. turned on/off whistle, voice output, etc...)*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        /*Exercise length in seconds*/
        duration = Integer.parseInt("40");

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the same way as the info panel before the information dialog is built.
                isPaused = true;
                DialogInfoClases6NoEquip salir = new DialogInfoClases6NoEquip(M3.this);
            }
        });

        // admob ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is stored as true the banner is hidden. Otherwise
        // setUpBottomBanner loads an ad into it.
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            // biyearly product id
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                // yearly product id
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        final ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the GIF and clears both flags so the new timer's ticks are not
                // cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //resume the countdown from the time remaining
                if (countDownTimer != null) {
                    // Cancels any earlier timer first so two timers never update the same views.
                    countDownTimer.cancel();
                }
                // Counts down from the saved timeRemaining rather than the full duration, with a
                // tick every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pausing works by letting the tick cancel the timer, so up to one more
                        // tick interval passes before it stops.
                        if (M3.this.isPaused || M3.this.isCanceled) {
                            cancel();
                        } else {

                            //update text view (convert milliseconds to seconds by dividing by 1000)
                            M3.this.textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //update progress bar (it counts down to 0)
                            int progress = (int) (millisUntilFinished / (M3.this.duration * 10));
                            // The divisor is duration * 10 = 400 ms, so 40000 ms left gives 100,
                            // 20000 gives 50 and anything under 400 gives 0.
                            M3.this.progressBar.setProgress(progress);

                            //keep track of time remaining, in case the timer is stopped and needs to start up again.
                            M3.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        //start next exercise
                        onCountdownFinish();
                    }
                }.start();

                //start voice
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    // Spoken cue only when the "voz" preference is on.
                    ttsManager.initQueue(tts);
                }
            }
        });


        final ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets only isPaused, so timeRemaining keeps the last tick's value for the start
                // button.
                gifImageView.stopAnimation();
                //pause voice
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                isPaused = true;
            }
        });



        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop any running timer on its next tick. Without isCanceled, a later
                // onStop would try to schedule a resume.
                isPaused = true; //timer
                isCanceled = true;
                //start voice
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(tts);
                }

                // P3 is the previous step. The transition animation is suppressed and this
                // activity finishes, so it does not stay behind the next screen.
                Intent intent = new Intent(M3.this, P3.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Same as the left button but toward P4, the same screen onCountdownFinish opens. It
        // announces ejercicioNext.
        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //timer
                isCanceled = true;
                //start voice
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //asks whether to close the exercise after pressing X
        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog shows it. Pausing keeps the countdown from finishing while
                // the user decides.
                DialogCerrarRutina salir = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share the app's store link
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the chooser opens, because sharing moves this screen to the
                // background.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String mensaje = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so its falling progress visibly drains from the
        // other end.
        progressBar.setRotation(180);
        textView    = (TextView)findViewById(R.id.timer);

        //Start voice
        ttsManager = new TTSManager();
        // Set up before the first timer starts. Listeners use ttsManager only from clicks, which
        // arrive after onCreate returns.
        ttsManager.init(this);

        //Start countdown (use the CountdownTimer class in the helper package)
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Same tick logic as the start button's timer, with the full duration as the
                // starting point.
                if (M3.this.isPaused || M3.this.isCanceled) {
                    cancel();
                } else {

                    //update text view (convert milliseconds to seconds by dividing by 1000)
                    M3.this.textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //update progress bar (it counts down to 0)
                    int progress = (int) (millisUntilFinished / (M3.this.duration * 10));
                    M3.this.progressBar.setProgress(progress);

                    //keep track of time remaining, in case the timer is stopped and needs to start up again.
                    M3.this.timeRemaining = millisUntilFinished;
                }
            }

            // Reached only if no tick cancelled the timer, so a paused or skipped step does not
            // advance on its own.
            @Override
            public void onFinish() {
                //start next exercise
                onCountdownFinish();
            }
        }.start();


        // Built with the application context and loaded once here. The close dialog shows it when
        // the user leaves.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Load ads into Interstitial Ads
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close so a later show has one ready.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on first launch as well as on return, so the GIF always plays while the screen is
        // visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the start button's logic: a new timer from timeRemaining plus the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and marked for resume. A user
        // pause or a skip leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed()
    {
        // Back opens the leave-routine dialog and pauses instead of closing the screen.
        DialogCerrarRutina salir = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /*Dialog asking whether to leave the routine */
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself. The returned object is not needed
         * afterwards.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog( context );

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside touch leaves the exercise paused; the user
            // restarts it with the start button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir     = (Button) dialog.findViewById(R.id.buttonSalir);
            Button volver    = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });


            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opens the class overview screen before finishing this one.
                    startActivity(new Intent(getApplicationContext(), Cl6Act.class));

                    // The interstitial is shown when the monthly subscription flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish so onStop does not mark the countdown for
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            volver.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


    /**
     * Called from both timers' onFinish. It advances to P4 the same way the right button does.
     */
    private void onCountdownFinish() {
        //reset progress bar
        progressBar.setProgress(0);

        //start sound
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle plays unless the "pito" preference is off.
            SoundPool.playWhistle(getApplicationContext());
        }

        //start voice
        if (sharedPref.getBoolean("voz", true)) {
            // Announces the next exercise, as the right button does.
            String tts = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(tts);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this step, so back from P4 does not return to a completed countdown.
        finish();
    }

    private void setUpBottomBanner() {
        // Built with the test device id. The listener below reacts to neither callback.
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

    @Override
    public void onResume() {
        super.onResume();

        // The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy.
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
     * Used for the first load in onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
