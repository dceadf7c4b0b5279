/*
 * Runs one timed exercise screen. It shows an animated GIF from assets, counts down 35 seconds on
 * a text view and progress bar, and on finish whistles, speaks the next exercise and hands over to
 * the Pause_8 screen. Several handlers share the isPaused and isCanceled flags: setting either one
 * makes the running CountDownTimer cancel itself on its next tick. The continue button then
 * rebuilds the timer from the saved timeRemaining. Subscription flags kept in a named preference
 * file decide whether the banner and interstitial ads are used, while voice and whistle settings
 * come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity{

    /**
     * Exercise data fixed in onCreate; ejercicioName and ejercicioNext are spoken when moving to
     * the previous or next pause screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Name of the private preference file holding subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /** TIMER - helper **/
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /** TTS **/
    private TTSManager ttsManager = null;

    /** ANUNCIO ADMOD */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**GIF**/
    private GifImageView gifImageView;

    /** Pausa **/
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Opens the subscription preference file in private mode (0) each time it is called; nothing
     * is cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioNext is read from the same string resource as the name, so the right button and
        // the finish path both announce this text.
        ejercicioName = getResources().getString(R.string.barra_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        ejercicioGif = "barra_m3_11.gif";
        ejercicioVideo = "zaeHcX6VDFU";
        ejercicioNext = getResources().getString(R.string.barra_m3_11);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_15);

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        // Reads the whole GIF asset into memory because GifImageView takes raw bytes; if the asset
        // cannot be opened, the image view is left without animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /** INFO */
        final String title = ejercicioName;
        final String desc =  ejercicioDesc;
        final String gifName =  ejercicioGif;
        final String videoId = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
        // Opening the detail screen sets isPaused, so the countdown cancels on its next tick, and
        // it stays stopped until the continue button is pressed.
        LinearLayout l = (LinearLayout) findViewById(R.id.info);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //pause detail
                Intent i = new Intent(MainActivity7.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",desc);
                i.putExtra("gif",gifName);
                i.putExtra("video",videoId);
                startActivity(i);
            }

        });

        // sharedPref is assigned here, before any listener that reads it can be clicked.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref = pref;

        final String time = ("35");

        // Exercise length in seconds: "35" parses to 35, which later becomes 35000 ms for the
        // timer and 350 as the progress divisor.
        duration = (Integer.parseInt(time));

        /** INSTRUCTIONS */
        ImageView button = (ImageView) findViewById((R.id.buttonInfoClases));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity7.this);
            }
        });

        /** ANUNCIOS */
        //ANUNCIO - BANNER1
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
        // flags hold; otherwise a banner ad is loaded.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //ANUNCIO BANNER
            setUpBottomBanner();
        }

            /**  CONTINUAR - BUTTON */
        ImageView popupButton = (ImageView) findViewById(R.id.continuar);
        // Resumes after a pause by building a fresh timer from timeRemaining, the last value
        // stored by onTick. timeRemaining starts at 0 and only changes inside onTick.
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timerDuration = timeRemaining;
                // Cancels any earlier timer first, so two timers never tick at once and fight over
                // the text and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) { // Update every 100 milliseconds
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Scales the remaining milliseconds to the 100 to 0 range: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing only flips flags; the timer itself stops here, within one
                            // 100 ms tick of the flag being set.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if(sharedPref.getBoolean("voz", true)){
                    //weiter después de la pausa
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, so it exists by the time any
                    // click can run this line.
                    ttsManager.initQueue(weiter);
                }
            }});


        /** PAUSA */
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not cancel the timer directly; onTick sees isPaused and cancels it, leaving
                // timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String pausado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausado);
                }
                isPaused = true;
            }
        });

        /** EJERCICIOS */
        //BUTTON - LEFT
        ImageView buttonLeft = (ImageView) findViewById((R.id.left));
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled makes any pending tick cancel rather than update views of an activity
                // that is about to finish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String voz = ejercicioName;
                    ttsManager.initQueue(pausa + voz);
                }
                // Moves back to the pause screen before this exercise;
                // overridePendingTransition(0, 0) suppresses the switch animation, and finish
                // removes this screen from the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BUTTON - RIGHT
        ImageView buttonRight = (ImageView) findViewById((R.id.right));
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String voz = ejercicioNext;
                    ttsManager.initQueue(pausa + voz);
                }
                // Skips ahead to the same Pause_8 screen that a completed countdown opens.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** SALIR - BUTTON */
        ImageView buttonSalir = (ImageView) findViewById((R.id.buttonClose));
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** BUTTON SHARE */
        ImageView buttonShare = (ImageView) findViewById((R.id.buttonShare));
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; the animation and countdown stay
                // paused until the user presses continue.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"
                );
                startActivity(Intent.createChooser(share,"Share with"));
            }
        });

    /** COUNTER. PROGRESSBAR - DURATION **/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 s × 1000 = 35000 ms; ticks every 100 ms so the bar moves smoothly, while the text
        // shows whole seconds by integer division, e.g. 34999 ms shows 34.
        long timerDuration = duration * 1000; // convert duration to milliseconds
            countDownTimer = new CountDownTimer(timerDuration, 100) { // usar milliseconds contador progressbar
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished/1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Saved on every live tick so that a pause, stop or continue resumes from
                        // this point.
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }
                // onFinish is still called when the timer is canceled through the flags, so this
                // path runs only after an uninterrupted countdown.
                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();

        /** ANUNCIOS */
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Ad has been closed.
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts when the screen is created, so one can be ready
        // before the exit dialog tries to show it.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on the first start too; resumeOnStart is false then, so only the animation
        // starts.
        gifImageView.startAnimation();
        // Restarts a countdown that onStop interrupted by clicking continue in code, which reuses
        // the resume logic and timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one the user had already paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly because no ticks may arrive while stopped to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /** DialogCerrarRutina **/
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the rounded dialog layout show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // SALIR - SimpleClose - BUTTON
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button  buttonSalir    = (Button) dialog.findViewById((R.id.buttonSalir));
            Button  buttonContinuar    = (Button) dialog.findViewById((R.id.buttonContinuar));
                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            // SALIR - BUTTON
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns to the class overview, shows the interstitial unless the monthly
                    // flag is true, then finishes this screen.
                    android.content.Intent intent = new Intent( getApplicationContext(), ClaseB_15Activity.class);
                    startActivity(intent);
                    if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        //Show the interstitial
                        mInterstitialAd.show();
                    }

                    //for timer counter
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // CONTINUAR - BUTTON
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the screen stays open and paused until the user
        // confirms leaving in the dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Milliseconds left at the last live tick; it is 0 until the first tick has run.
     */
    private long timeRemaining = 0; // stores time remaining when paused
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and cleared by onStart after resuming.
     */
    private boolean resumeOnStart = false;
    /**
     * Runs when the countdown completes: empties the bar, whistles and speaks according to the
     * preferences, then replaces this screen with Pause_8 without animation.
     */
    private void onCountdownFinish() {

//contador progressbar
        progressBar.setProgress(0);
        //sound pooling
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String voz = ejercicioNext;
            ttsManager.initQueue(pausa + voz);
        }
        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }



//ANUNCIOS


    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID test device, and the load is started before the
        // listener is attached.
        AdRequest bottombanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottombanner);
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
     * Banner lifecycle calls follow the activity so ads are paused in the background and released
     * on destroy.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Builds a new request each time; called once from onCreate and again whenever an interstitial
     * is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }

}
