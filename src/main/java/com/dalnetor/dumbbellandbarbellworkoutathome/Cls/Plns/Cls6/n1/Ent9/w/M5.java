/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise GIF from assets,
 * counts down a fixed 35 seconds with a text readout and progress bar, and on finish opens P6,
 * while the arrows jump to P5 or P6. Every button and lifecycle callback shares the isPaused and
 * isCanceled flags; setting either makes the next timer tick cancel the timer. timeRemaining keeps
 * the last ticked value so the continue button can build a new timer from it. Voice cues, a
 * whistle and ads depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Name of the app-private preference file that holds the subscription flags, separate from the
     * default preferences read for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to both ad requests as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Pause and cancel flags are read by every timer's onTick; a tick that finds either set
     * cancels its own timer instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value saved by a running tick; the continue button starts its new
     * timer from here, so it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts only a timer that the
     * stop itself interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, which this screen treats as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set screen to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The info button freezes the GIF and marks the timer paused before opening the info
        // dialog, so the countdown stops on its next tick.
        ImageView buttonInfoClases=findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno9 infoclases = new DialogInfoClases6Nivel1Entreno9(M5.this);
            }
        });
        // These five values describe the current exercise; the info row forwards four of them to
        // DetailActCls, and ejercicioNext is spoken when moving on.
        ejercicioName =  getResources().getString(R.string.z38);
        ejercicioDesc =  getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        // This exercise uses fewer slots in the shared layout, so slots 11 to 15 are removed from
        // the layout with GONE rather than hidden with INVISIBLE.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image =findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo =findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);

            // loading a local GIF - convert the input stream to a byte array
            try {
                // The GIF view takes raw bytes, so the whole asset is read into memory before
                // animation starts; if the asset cannot be opened, the view simply has no image.
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {

            }
        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        // Opening the detail screen pauses first, so the countdown stops on its next tick while
        // that activity is in front.
        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });
        //get preferences
        sharedPref=PreferenceManager.getDefaultSharedPreferences(this);
        //fixed exercise time in seconds
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is stored true the banner is hidden; otherwise a
        // banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        ImageView continuar=findViewById(R.id.continuar);
        // Continue resumes the paused countdown by building a new timer, because a timer that
        // cancelled itself on a paused tick is not restarted.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // start the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remaining time at 100 ms steps, so the
                // display keeps going from where it stopped; its tick body matches the first
                // timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // check if the timer is not paused or canceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); // update the progress circle
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // save the remaining time
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish(); // continue to the next activity
                    }
                };
                countDownTimer.start();
                // Voice cues default to on and are skipped only when "voz" is stored false.
                if (sharedPref.getBoolean("voz",true)) {
                    String textoLargo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoLargo);
                }
            }
            }
        );

        ImageView pausa=findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer cancels itself on its next tick within about
        // 100 ms, and timeRemaining keeps the last value for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String textoLargo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoLargo);
                }
                isPaused = true; // set the isPaused flag to true
            }
        });

        ImageView left=findViewById(R.id.left);
        // Setting both flags before leaving makes any pending tick cancel the timer, and keeps
        // onStop from setting resumeOnStart for this finishing screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Zero animations make the step to the previous exercise screen look like an
                // in-place change; finish removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right=findViewById(R.id.right);
        // Same as the left arrow, but it speaks the next exercise name and opens P6, the same
        // target as a finished countdown.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose=findViewById(R.id.buttonClose);
        // Closing shows the confirm dialog and pauses; choosing to continue in the dialog only
        // dismisses it, so the user then presses continue to resume.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cerrarRutina=new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare= findViewById(R.id.buttonShare);
        // Sharing pauses the countdown first because the chooser covers this screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // The text view and progress bar must be assigned before the first timer starts, since its
        // onTick writes to both.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTSManager is created after the click listeners are registered, which works because they
        // only use it when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // start the countdown timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // check if the timer is not paused or canceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration times 10 turns milliseconds into a percentage of the
                    // full run: with 35, 35000 / 350 gives 100 and 17500 / 350 gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // update the progress circle
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // save the remaining time
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish(); // continue to the next activity
            }
        };
        countDownTimer.start();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Setup interstitial ad listener to request a new ad after dismissed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, and a countdown that onStop interrupted resumes by
        // clicking continue, which rebuilds the timer from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here; a screen already paused or cancelled keeps
        // resumeOnStart false and stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Builds and shows the close-routine dialog as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving the routine opens the Clase6Nivel1Entreno9 screen, shows an interstitial to
            // users without the monthly flag, sets isCanceled so no tick updates the display, and
            // finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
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
        DialogCerrarRutina cerrarRutina=new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        // Clearing the bar covers the last tick, which ends at up to 100 ms left and so can leave
        // a value of 0 or a small one.
        progressBar.setProgress(0);
        // The whistle defaults to on and plays unless "pito" is stored false.
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        // A finished countdown moves to the same next screen as the right arrow, with no
        // transition animation.
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // Load Ad at bottom
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The banner listener callbacks are empty, so load results change nothing on this screen.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle so it stops work while the screen is not in
        // front and frees its resources in onDestroy.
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
    private void requestNewInterstitial() {
        final AdRequest request3 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Builds a fresh request each time and loads it into the single interstitial instance;
        // onCreate and the closed callback call this.
        mInterstitialAd.loadAd(request3);
    }
}
