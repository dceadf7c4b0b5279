/*
 * Runs a single timed exercise screen: it shows the exercise title, image and a looping GIF read
 * from assets, counts 35 seconds down on a text field and progress bar, and speaks cues or
 * whistles according to the "voz" and "pito" preferences. Click handlers and the timer share
 * isPaused, isCanceled and timeRemaining. Handlers only set the flags, the timer cancels itself on
 * its next tick, and the play button builds a fresh timer from the last remaining time.
 * Subscription flags in a separate preference file decide whether the bottom banner loads and
 * whether an interstitial shows on leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Interstitial shown when leaving through the close dialog while the monthly flag is false; it
     * is reloaded after each close so the next show has an ad ready.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Default shared preferences, read for the "voz" and "pito" switches, both treated as on when
     * the key is absent.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 35 in onCreate; the first timer runs duration*1000 ms and
     * the progress divisor is duration*10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the exercise and cleared only by the play button; the timer
     * reads it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the left arrow or the dialog's exit; like isPaused it
     * makes the next tick cancel the timer, and only play clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick. The play button starts its new timer from this
     * value, so resuming continues where the count stopped, give or take one 100 ms tick.
     */
    private long timeRemaining = 0;
    /**
     * Holds the most recent timer; play cancels and replaces it, and onDestroy cancels whatever it
     * holds.
     */
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;

    /**
     * Exercise data set in onCreate and passed to the detail screen; ejercicioGif names an asset
     * file, and ejercicioName is also spoken by the left arrow.
     */
    String ejercicioName, ejercicioVideo, ejercicioDesc,ejercicioGif;


    // Preferences and Subscription Related Variables
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens PREF_FILE in mode 0 (private) through the application context, so any activity using
     * the same name reads the same flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an item never stored, so an unknown subscription counts as not bought.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously on the calling thread, so a read right after sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }
    /**
     * Registered as a test device in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Exercise content is fixed for this screen; the GIF name must match a file in the assets
        // folder.
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        TextView tv1 = (TextView) findViewById(R.id.titulo);
        tv1.setText(ejercicioName);

        ImageView im1= (ImageView) findViewById(R.id.image);
        im1.setImageResource(R.drawable.clases_b_14);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory and hands the bytes to the view. If opening or reading
        // throws, the exception is ignored and the screen continues without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final local copies captured by the info listener, so the extras carry the values held at
        // this point.
        final String Title= ejercicioName;
        final String Desc= ejercicioDesc;
        final String Gif= ejercicioGif;
        final String Video= ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //stop playing, Freeze
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                sharedPref = prefs;
                // Pausing before the detail screen opens lets the timer cancel itself; coming back
                // does not clear the flag, so the count waits for play.
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", Title);
                intent.putExtra("desc", Desc);
                intent.putExtra("gif", Gif);
                intent.putExtra("video", Video);
                startActivity(intent);
            }
        });

        ImageView tt1 = (ImageView) findViewById(R.id.ejer24);
        tt1.setImageResource(R.drawable.ic_tool_8);

        // Stored in the field so all handlers and onCountdownFinish read the voz and pito switches
        // from it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
        sharedPref = prefs;

        // 35 seconds, so the first timer gets 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //stop playing, Freeze
                isPaused = true;
                DialogInfoClase14 verInfoRutina = new DialogInfoClase14(MainActivity24.this);
            }
        });

        // The banner ends hidden exactly when the monthly flag is set, because the inner biyearly
        // and yearly checks run only then and apply the same GONE; otherwise an ad is requested.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Monthly Pack related Codes
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE); // Remove bottom banner
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE); // Remove bottom banner
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE); // Remove bottom banner
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation(); //start playing

                isPaused = false;
                isCanceled = false;

                // Cancelling first keeps two timers from ticking and writing timeRemaining at the
                // same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from timeRemaining with 100 ms ticks; the body matches the first
                // timer built in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops the timer directly. Every handler that pauses or
                        // leaves sets isPaused or isCanceled, and the timer cancels itself on its
                        // next tick, within 100 ms. timeRemaining is only updated while running, so
                        // it keeps the value from the last live tick.
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining percent. With duration 35 the divisor is 350, so 35000 ms
                            // gives 100 and 17500 ms gives 50; the long division truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speaks the resume cue only when "voz" is on or absent. ttsManager is assigned
                // later in onCreate, which has returned before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String dialogo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(dialogo);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //stop playing, Freeze

                if (sharedPref.getBoolean("voz", true)) {
                    String dialogo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(dialogo);
                }
                // Only the flag stops the count: the timer cancels on its next tick, and
                // timeRemaining keeps the last live value for play.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the timer cancel itself before this activity is finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String dialogo1 = getResources().getString(R.string.pausa);
                    String dialogo2 = ejercicioName;
                    // The cue and the exercise name are joined with no separator.
                    ttsManager.initQueue(dialogo1+dialogo2);
                }
                Intent intentj = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intentj);
                // Passing 0, 0 switches to Pause_24 with no animation, and finish() removes this
                // screen so going back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Hidden because this screen offers no forward arrow.
        right.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing lets the timer stop while
                // the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation(); //stop playing, Freeze
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //stop playing, Freeze
                isPaused = true;
                // Shares a fixed plain-text string through the system chooser; the exercise stays
                // paused until play is pressed.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar draws mirrored as the value drops from 100.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created here, after the listeners that use it are set but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 = 35000 ms; the int product is widened to long.
        long END = duration*1000;
        // Same tick logic as the play button's timer; it starts counting as soon as the screen is
        // created.
        countDownTimer = new CountDownTimer(END, 100) {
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
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Instantiate an InterstitialAd object
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loading again on each close keeps an ad ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });

        // Load the first interstitial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen returns to the foreground, so the GIF animates again even if
        // isPaused is still true. The count itself resumes only through play.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation whenever the screen is no longer visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Replaces the default back behaviour: back opens the close dialog and pauses instead of
        // finishing the activity.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation(); //stop playing, Freeze
        isPaused = true;

    }
    /**
     * Called from either timer's onFinish. It zeroes the bar, shows the end text and freezes the
     * GIF, then plays the whistle and speaks the end text, each under its own preference check, so
     * both can happen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        } if (sharedPref.getBoolean("voz", true)){
            String dialogo = getResources().getString(R.string.end);
            ttsManager.initQueue(dialogo);
        }

    }

    /**
     * Every request lists DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Requests a banner ad; the listener's callbacks have empty bodies.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded(){
            }
            public void onAdClosed(){
            }
        });
    }


    /**
     * Exit prompt built and shown entirely in its constructor; the object itself holds no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it, leaving the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue both only dismiss, and the exercise stays paused until the play
            // button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen before finishing this one. The interstitial appears
                    // only when the monthly flag is false, because the nested checks have empty
                    // bodies.
                    Intent volver = new Intent(getApplicationContext(), Clase11ActivityEntreno6.class);
                    startActivity(volver);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // This sets the flag so the running timer cancels itself on its next tick, then
                    // dismisses the dialog and finishes this activity.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view, and onPause below does the same for
        // pausing.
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
        // Cancels whichever timer is current so no tick touches views after destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
