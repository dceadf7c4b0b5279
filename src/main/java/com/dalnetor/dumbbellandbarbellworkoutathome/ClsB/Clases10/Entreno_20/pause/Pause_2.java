/*
 * Runs a 60-second get-ready countdown that leads into the MainActivity2 exercise screen. It shows
 * the exercise title, an animated GIF read from assets, a countdown number and a progress bar,
 * with an optional whistle and speech. The timer callbacks and the button handlers share the
 * isPaused and isCanceled flags and timeRemaining. Pausing only sets a flag, the next tick cancels
 * the timer, and continuing builds a new timer from the remaining time. onStop and onStart use the
 * same pause and continue path, while the banner and interstitial ads are loaded only when the
 * monthly subscription flag is not stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Created in onCreate and used to queue exercise names or pause and resume phrases, but only
     * while the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Read by every tick. A tick that sees this flag or isCanceled set cancels its own timer, so
     * setting a flag stops the countdown at the next tick, up to 100 ms later, rather than at
     * once.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen (left, right, exit dialog). Unlike a plain pause, it also
     * stops onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a running tick. The continue handler starts
     * its new timer from this value, so a resumed countdown picks up where the last tick left it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it. A countdown the
     * user had paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Countdown length in seconds, used as the divisor base when turning remaining milliseconds
     * into progress.
     */
    private int duration;

    /**
     * Private preferences file holding the subscription flags, kept apart from the default
     * preferences that hold "pito" and "voz".
     */
    public final static String PREF_FILE="MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a missing subscription record counts as
     * not subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes synchronously and blocks until the value is on disk, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key,value).commit();
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource. ejercicio0Name is spoken when moving back, and
        // ejercicioName when moving forward or when the countdown ends.
        ejercicio0Name =  getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView ejercicioName1 = (TextView) findViewById(R.id.titulo);
        ejercicioName1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array because GifImageView is given raw bytes
            // rather than a path.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Missing GIF asset: leave the view empty
        }
        //--------------------EJER_2--------------------//
        ImageView loadGif2 = (ImageView)findViewById(R.id.ejer2);
        loadGif2.setImageResource(R.drawable.ic_ejercicios);
        loadGif2.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //-----------------------------------------------------------//
        ImageView loadGif1 = (ImageView)findViewById(R.id.image);
        loadGif1.setImageResource(R.drawable.clases_b_09);

        //-----------------------------------------------------------//
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        //----------INFO----------//
        LinearLayout info = (LinearLayout) this.findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops at its next tick. onStop
        // then sees the paused state and does not schedule a resume, so the user must press
        // continue after returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(Pause_2.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });
        //------------- ADMOB ------------//
        // Google Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored as true the banner is hidden and no banner ad is
        // requested. Any other case loads a banner through setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // Monthly
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // Biyearly
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // Yearly
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }
        //-------------------------------------//

        ////-----------------------------------TEXTPAUSA-----------------------------------////
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);
        //-----------------------------------TEXTPAUSA-----------------------------------//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The same string sets both the duration in seconds and the timer length in milliseconds,
        // so changing it here keeps the two in step.
        String entreno = "60";
        duration = Integer.parseInt(entreno); // Timer duration

        /// ProgressBarRepeticiones
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, which flips the direction in which the shrinking progress is drawn.
        progressBar.setRotation(180); // Rotación de la progress bar
        textView = (TextView)findViewById(R.id.timer);
        ttsManager  = new TTSManager();
        ttsManager.init(this);

        // 1000 * 60 gives a 60000 ms countdown.
        long lengthInMilliSecond = 1000*Long.parseLong(entreno);

        //-----------------------------------INFO-CLASES-----------------------------------//
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClase9Entreno9(Pause_2.this);
            }
        });
        //-----------------------------------INFO-CLASES-----------------------------------//

        //-----------------------------------TIMER-----------------------------------//
        countDownTimer = new CountDownTimer(lengthInMilliSecond, 100) {
            @SuppressLint("DefaultLocale")
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates the display: 59950 ms shows 59 and 999 ms shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0 to 100 with a divisor of 60 * 10 = 600. For
                    // example, 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int i = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            @SuppressLint("ApplySharedPref")
            @Override
            public void onFinish() {
                // Both the whistle and the spoken name default to on when the preference was never
                // saved.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so MainActivity2 is left as the start of the task.
                finishAffinity();
            }
        }.start();
        //-----------------------------------TIMER-----------------------------------//

        //-----------------------------------BUTTONS-----------------------------------//
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog and the back button share the same effect: show the exit dialog
                // and pause the countdown at its next tick.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Shares a plain-text store link through the system chooser. The countdown is
                // paused while the chooser is open.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before restarting, if speech is on.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // A new timer is needed because a cancelled one cannot be restarted. Cancelling
                // the old one first keeps two timers from ticking and finishing together.
                long finalReadyTime = timeRemaining;
                // Each resume creates a new timer; the old one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(finalReadyTime, 100) {
                    @SuppressLint({"SetTextI18n", "ApplySharedPref"})
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same 600 ms-per-step scale as the first timer, so progress
                            // carries on without a jump.
                            int i = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                            }
                        else {
                            cancel();
                        }
                    }
                    @SuppressLint({"SetTextI18n", "ApplySharedPref"})
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //-----------------------------------BUTTONS-----------------------------------//

        //-----------------------------------RIGHT/LEFT-----------------------------------//
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not arrange an automatic
                // resume.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown's end, only this activity is closed, so earlier activities
                // stay in the back stack.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity2, without the
                // whistle and with a plain finish.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //-----------------------------------RIGHT/LEFT-----------------------------------//

        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close so a later exit can show a new ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog is used.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue handler as if tapped, which rebuilds the timer from timeRemaining
            // and speaks the resume phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A paused or cancelled one is
        // left as it is.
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
        // Back shows the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    @SuppressLint("SetTextI18n")
    private class DialogCerrarRutina {
        private  DialogCerrarRutina(Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog. The countdown stays paused because the
            // caller set isPaused.
            dialog.setCancelable(true);
            // A colour of 0 is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused, and the user resumes with the
                    // continue button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's start screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno20.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // Monthly
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // Biyearly
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // Yearly
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is not stored as
                        // true, matching the banner rule in onCreate.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so onStop, which runs as the activity
                    // finishes, does not arrange a resume.
                    isCanceled=true;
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

    @SuppressLint("ApplySharedPref")
    private void requestNewInterstitial() {
        // Each call builds a fresh request. The loaded ad then waits until mInterstitialAd.show is
        // called.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads an ad into the banner. It is called only when the monthly subscription flag is not
     * set.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Empty callbacks, so load and close events of the banner have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() { }
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the lifecycle on to the banner, so it resumes with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
