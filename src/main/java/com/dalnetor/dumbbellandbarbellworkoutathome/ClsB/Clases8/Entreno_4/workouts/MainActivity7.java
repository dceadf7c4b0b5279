/*
 * Runs one timed exercise screen of a workout. onCreate loads the exercise text, a GIF animation
 * from assets and a 35-second countdown, then wires buttons that pause, resume, jump to the
 * previous or next pause screen, open details, share or quit. The countdown is driven by the
 * shared fields isPaused, isCanceled and timeRemaining: each CountDownTimer checks the two flags
 * on every tick and cancels itself, and the play button starts a new timer from timeRemaining.
 * When time runs out, onCountdownFinish may whistle and speak, then replaces this screen with
 * Pause_8. The banner is loaded, and the interstitial shown on quitting, only while the monthly
 * purchase flag in the MyPrfDB preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 35 in onCreate; it sizes the timer (1000 * duration ms)
     * and scales the progress percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or covers the exercise; a running timer sees it on its next
     * tick and cancels itself, keeping the last timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen for good, so onStop will not arrange a resume and no later
     * tick keeps counting.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled; the play button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a countdown that was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both read with
     * a default of true; purchase flags are kept apart in PREF_FILE.
     */
    private SharedPreferences sharedPref;

    // Test device identifier passed to the ad requests so that test ads are served to it
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * The exercise fields are filled in onCreate; ejercicioNext is spoken before moving on to
     * Pause_8.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * File name for the purchase flags read by getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // ----------------------------------------------------------------------------------------------------------------
    // Function is used to fetch the SharedPref object
    // ----------------------------------------------------------------------------------------------------------------
    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Function is used to fetch the SharedPref edit object
    // ----------------------------------------------------------------------------------------------------------------
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Returns the stored paid status of the given in-app item, false if none was stored
    // ----------------------------------------------------------------------------------------------------------------
    public boolean getSubscribeItemValueFromPref(String strItemPackName) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(strItemPackName, false);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Stores the item paid status in SharedPreference
    // ----------------------------------------------------------------------------------------------------------------
    public void saveSubscribeItemValueToPref(String itemPackName, boolean bPurchased) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(itemPackName, bPurchased).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait keeps the activity from being recreated on rotation, which would
        // reset the countdown state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_4 );
        ejercicioGif = "man_m7_4.gif";
        ejercicioVideo ="X-YRKOOHBUw";
        ejercicioNext = getResources().getString(R.string.man_m7_4);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        final TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array because GifImageView takes raw bytes, not a
            // stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Ignored: the screen works without the animation
        }

        // Final copies are needed so the anonymous click listener below can pass them as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView imageEject = (ImageView)findViewById(R.id.ejer7);
        imageEject.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoclick = (LinearLayout) findViewById(R.id.info);
        infoclick.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, no resume is scheduled, and
                // on return the countdown stays paused until play is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown is 35 seconds; counter() turns this into 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog covers the screen, so the animation and the countdown are
                // stopped first.
                new DialogInfoWeider(MainActivity7.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Code to disable ad
        // This sets the visibility of the Ad based on the corresponding managed_in_app_product purchase status
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            // Call this method to intiate publisher setup for showing ads on the Main Activity
            setUpBottomBanner();

        }

        final ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before the new timer starts, otherwise its first tick would
                // see them and cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last tick, e.g. paused at 12800 ms gives a new 12800 ms timer;
                // if no tick has run yet, timeRemaining is still 0 and this timer finishes at
                // once.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each timer stops itself from its own tick once either flag is set. A
                        // pause therefore takes effect within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds left to 0–100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int percentage = (int) (((double) millisUntilFinished / (double) (duration * 10)));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Also runs when onStart resumes via performClick, so the resume phrase is spoken
                // then too.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
            }
        });

        final ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View onclick) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
                // The timer is not cancelled here; it stops itself within one tick of seeing the
                // flag.
                isPaused = true;
            }
        });


        final ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View onclick) {
                // Both flags are set so the current timer cancels itself and onStop does not
                // schedule a resume for a screen that is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(speech);}
                // The left button goes back to Pause_7; finish() removes this screen so back does
                // not return to it.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View onclick) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(speech); }
                // Same destination as the end of the countdown, so skipping forward and finishing
                // on time both lead to Pause_8.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog is shown first and the countdown paused; choosing continue only
                // dismisses it, so play must be pressed to go on.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first because the chooser covers the screen.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // Views and the TTS manager are set up before counter(), because timer ticks write to
        // textView and progressBar and the buttons speak through ttsManager.
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the shrinking progress is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        counter();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed the next one is loaded, so one is normally ready
        // when the quit button is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the user quits.
        requestNewInterstitial();
    }

    protected void onStart(){

        super.onStart();
        // The animation restarts; a countdown onStop paused resumes, one the user paused
        // stays paused until play is pressed.
        gifImageView.startAnimation();
        // Cleared before performClick so the resume happens only once per stop/start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop(){

        super.onStop();
        // Stops only a countdown that is actually running; one the user paused or that is being
        // cancelled is left for play or finish.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed(){
        // super is not called, so back never closes the screen directly; it pauses and asks
        // through the quit dialog.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish, which runs only if the timer was never cancelled.
     */
    private void onCountdownFinish() {
        // Empties the bar, since the last tick may have left it a little above zero.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speech = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(speech);}
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void counter() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Starts a full 35000 ms countdown that ticks every 100 ms; any earlier timer is cancelled
        // above, so only one timer updates the views.
        countDownTimer = new CountDownTimer((long) (1000 * duration), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 12800 ms shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentage = (int) (((double) millisUntilFinished / (double) (duration * 10)));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    private void setUpBottomBanner() {
        // The request includes DEVICE_ID so test ads are served to that device.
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

    // Function for resuming the Ad
    @Override
    public void onResume() {
        // Calling Super class
        super.onResume();

        // Resuming mBottomBanner
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    // Function for pausing the Ad
    @Override
    public void onPause() {
        // Calling Super class
        super.onPause();

        // Pausing mBottomBanner
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    // Function to perform action on Ad destroy
    @Override
    public void onDestroy() {
        // Calling Super class
        super.onDestroy();

        // Destroying mBottomBanner
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // loadAd runs asynchronously; the AdListener set in onCreate starts the next load after
        // each close.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance creates and shows the quit dialog at once; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a touch outside or back dismisses it just like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The workout overview is started before finish(), so it replaces this screen.
                    startActivity(new Intent(MainActivity7.this.getApplicationContext(), Clase8ActivityEntreno4.class));
                    // Only the monthly flag decides whether the interstitial is shown; the nested
                    // lookups do not change the outcome.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so no later tick or onStop resume restarts it
                    // after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays true, so the countdown waits for
                    // the play button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
