/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, a GIF from the
 * assets, a 40-second countdown and a progress bar, then opens P8 when time runs out or the right
 * arrow is tapped, or P7 on the left arrow. Buttons and lifecycle callbacks never stop the timer
 * from outside: they set isPaused or isCanceled, and the next tick cancels its own timer.
 * timeRemaining keeps the last running tick so continuing rebuilds a timer for just the rest.
 * Spoken cues use TTSManager when the "voz" preference is on, and ads appear unless the stored
 * monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.Cl6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.DialogInfoClases6NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls6.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Stays null until near the end of onCreate; the listeners registered earlier only call it on
     * clicks, which arrive after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Set by pause, info, share, close and back, and cleared only by the continue button; while
     * true, the next tick cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for P7 or P8 so this screen's countdown stops on its next tick.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; it stays 0 until such a tick stores a
     * value, and it is the length the continue button gives its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop paused a countdown that was running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds; it is both the timer length and the divisor base for the
     * progress value.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so a user counts as unsubscribed until a flag is saved.
     */
    public boolean getSubscribeItemValueFromPref(String featureName) {
        return getPreferenceObject().getBoolean(featureName, false);
    }

    /**
     * commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String featureName, boolean value) {
        getPreferenceEditObject().putBoolean(featureName,value).commit();
    }
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name, description, asset name and video id of this exercise, plus the name of the next
        // one, which is spoken when moving forward.
        ejercicioName =getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext =getResources().getString(R.string.z23);

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13= findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // Hides five of the exercise image views in the layout.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        
        gifImageView = findViewById(R.id.gifImageView);

        //gif
        try {
            // Reads the whole GIF asset into memory; an IOException is ignored, so the screen
            // still works without the animation.
            byte[] bytes = IOUtils.toByteArray( getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies of the exercise data for the info listener to pass to the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) {

            gifImageView.stopAnimation();

            // Pausing lets the detail screen open without the countdown running behind it; the
            // user resumes with the continue button.
            isPaused = true;

            Intent deta = new Intent(M7.this, DetailActCls.class);
            deta.putExtra("titulo", title);
            deta.putExtra("desc",desc);
            deta.putExtra("gif",gif);
            deta.putExtra("video",video);
            startActivity(deta);

        }
        });

        // Default preferences hold the "voz" and "pito" switches, which both read as true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        //duración del contador
        duration = Integer.parseInt("40");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) {

            gifImageView.stopAnimation();

            isPaused = true;
            new DialogInfoClases6NoEquip(M7.this);

        }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested checks only set GONE
        // again, and the biyearly or yearly flag alone does not hide it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        ImageView pausar = findViewById(R.id.pausa);


        continuar.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) {

            gifImageView.startAnimation();

            // Both flags are cleared first so the new timer's ticks are not cancelled at once.
            isPaused = false;
            isCanceled = false;

            //ajustar el temporizador cuando se reinicia el temporizador
            long remainingTime = timeRemaining;
            // Cancels any earlier timer so two timers never tick at the same time.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Restarts from the saved time, ticking every 100 ms; for example, paused at 23,400
            // ms, the new timer runs 23.4 s and the text shows 23.
            countDownTimer = new CountDownTimer(remainingTime, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Integer division gives whole seconds, so 23,999 ms shows 23.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000
                        // gives 50 and anything under 400 gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // A tick seen while paused or cancelled stops this timer; timeRemaining
                        // keeps the value from the last running tick.
                        cancel();
                    }
                }
                @Override
                public void onFinish() {
                    onCountdownFinish();
                }
            };
            countDownTimer.start();

            if (sharedPref.getBoolean("voz", true)) {
                String c = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(c);
            }
        }});

        // Only raises the flag; the timer stops on its next tick, at most about 100 ms later.
        pausar.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String a = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(a);
            }
            isPaused = true;

        }});


        //botón para volver - siguiente
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Cancelling keeps this countdown from calling onCountdownFinish after the user
                // has already moved on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.pausa);
                    String b = ejercicioName;
                    // The two strings are joined with no separator between them.
                    ttsManager.initQueue(a + b);
                }

                // Goes back to P7 with no transition animation, and finish removes this screen
                // from the back stack.
                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView done = findViewById(R.id.right);
        done.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) {

            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String a = getResources().getString(R.string.pausa);
                String b = ejercicioNext;
                ttsManager.initQueue(a + b);
            }

            // Goes forward to P8, the same screen the countdown opens when it ends.
            Intent i = new Intent(M7.this, P8.class);
            startActivity(i);
            overridePendingTransition(0,0);
            finish();

        }});

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) {

            // Shows the exit confirmation and pauses the countdown while it is open.
            new DialogCerrarRutina(M7.this);

            gifImageView.stopAnimation();

            isPaused = true;

        }});

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) {

            gifImageView.stopAnimation();
            isPaused = true;

            // Offers a plain-text share chooser.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));

        }});

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The manager is created before the first timer starts, so onCountdownFinish always finds
        // it ready.
        ttsManager.init(this);
        // 40 * 1000 = 40,000 ms.
        long durationInMillis = duration * 1000;
        // Same tick and finish logic as the continue button's timer; a change to one has to be
        // made in the other as well.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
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

        // Prepare an InterstitialAd
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new interstitial whenever one is closed, so the next exit has a fresh ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF animation each time the screen becomes visible again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing the click on continue rebuilds the timer from timeRemaining and speaks
            // the resume cue, as a tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop(); 
        // Acts only on a running countdown, so a countdown the user paused stays paused when the
        // screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for a tick, since the screen is being hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //botón back
    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it opens the confirmation and pauses
        // the countdown.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to 0 because the last tick can leave a value above zero.
        progressBar.setProgress(0);

        // Plays the whistle unless "pito" is off, then speaks the next exercise's name and opens
        // P8.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String a = getResources().getString(R.string.pausa);
            String b = ejercicioNext;
            ttsManager.initQueue(a + b);
        }
        

        Intent i = new Intent(this, P8.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Building an instance creates the confirmation dialog and shows it. Being cancelable, it can
     * be dismissed without choosing, and the countdown then stays paused until continue is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) {

                // Opens the class list, then shows the interstitial unless the monthly flag is
                // true; the nested checks on the other flags do nothing extra.
                startActivity(new Intent(getApplicationContext(), Cl6Act.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }

                // The flag makes this activity's countdown cancel on the next tick, so
                // onCountdownFinish does not open P8 behind Cl6Act.
                isCanceled = true;

                dialog.dismiss();
                finish();
            }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the countdown stays paused until the continue button
                    // is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
            
    }
    /**
     * Loads the bottom banner with a request that registers a test device; the listener's
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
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
        // The banner follows the activity's resume, pause and destroy; each call is skipped if the
        // banner view was not found.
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
     * Starts loading the next interstitial; it runs once from onCreate and again after each ad is
     * closed.
     */
    private void requestNewInterstitial() {

        // Create ad request.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);
    }
}
