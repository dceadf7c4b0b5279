/*
 * Runs a 60-second rest countdown before one exercise of a workout. It shows that exercise's name,
 * GIF and image, then opens MainActivity12 when the count reaches zero. onCreate wires every
 * control: the pause, info, share, close and back actions set isPaused, so the running timer
 * cancels itself on its next tick, and the continue button starts a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to stop a running countdown while the screen
 * is hidden and resume it afterwards. Subscription flags in a private preference file decide
 * whether ads load or show, and whistle and voice cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    //Timer
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last millisecond value seen by a tick that ran while the timer was active; the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart knows to resume it;
     * onStart clears it again.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Exercise details shown on this screen and forwarded to the detail screen by the info
     * control.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    /**
     * Spoken by the left control before it opens MainActivity11; here it is read from the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preference file that holds the subscription flags, keyed by the product ids from
     * SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the product id was never stored, so a user with no saved flag is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productID ) {
        return getPreferenceObject().getBoolean(productID, false);
    }
    /**
     * commit writes synchronously and blocks until the flag is on disk.
     */
    public void saveSubscribeItemValueToPref(String productID,boolean value) {
        getPreferenceEditObject().putBoolean(productID, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.barra_m8_1);
        ejercicioName = getResources().getString(R.string.barra_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);
        ejercicioGif = "barra_m8_1.gif";
        ejercicioVideo = "EM6dZSEsgFk";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and starts the animation; if the asset cannot be
        // opened, the exception is swallowed and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(
                ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),
                PorterDuff.Mode.SRC_IN );

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        // Final copies so the anonymous click listener below can capture the exercise details.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the countdown and the GIF; only the continue button
        // restarts them.
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false. When it is true the banner is
        // hidden, and the nested biyearly and yearly checks only set the same visibility again.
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

        TextView textPausa =  (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences, read separately from PREF_FILE, hold the "pito" (whistle) and "voz"
        // (voice) switches; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timerValue = "60";
        // Fixed at 60 seconds; the value is parsed from a string constant.
        duration = Integer.parseInt(timerValue);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int millisecond = 1000;
        // 60 s × 1000 gives a 60000 ms countdown.
        long timer = duration * millisecond;

        ImageView button2 = (ImageView)findViewById(R.id.buttonInfoClases);
        button2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before building the info dialog; the instance is not kept.
                DialogInfoWeider alert = new DialogInfoWeider(Pause_12.this) ;
            }
        });

        // Ticks every 100 ms. Pause or cancel does not stop the timer directly: the next tick sees
        // the flag and calls cancel() itself.
        countDownTimer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are shown by truncation, for example 59999 ms displays "59".
                    textView.setText(String.valueOf(l / 1000));
                    // Scales the remaining time to 0–100. With duration 60 the divisor is 600, so
                    // 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays unless the user turned "pito" off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    // Announces the upcoming exercise by name when voice cues are on.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back does not return to the rest screen.
                finishAffinity();
            }
        }.start();

        ImageView button = (ImageView)findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The dialog's constructor shows it at once; the countdown and GIF stay paused
                // even if the user dismisses it, until continue is pressed.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_12.this) ;
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView button4 = (ImageView)findViewById(R.id.buttonShare);
        button4.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView button6 = (ImageView)findViewById(R.id.continuar);
        button6.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                // Speaks the resume phrase first; onStart also reaches this through performClick,
                // so an automatic resume speaks it too.
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before a new one is created, so two timers never
                // drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView button7 = (ImageView)findViewById(R.id.pausa);
        button7.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing sets only isPaused; timeRemaining keeps the last ticked value so
                // continue can resume from it.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, and keeps onStop
                // from arming a resume after navigation away.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Uses finish rather than finishAffinity, so only this activity closes.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping ahead works like the finish path but without the whistle, and it closes
                // only this activity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is prepared here and shown only from the exit button of the close
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a fresh one is requested, so a later exit can show
        // another.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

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
            // Resumes by simulating the continue tap, which rebuilds the timer from timeRemaining
            // and clears the pause flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is flagged for automatic resume; one the user
        // paused or cancelled stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the close dialog and pauses, like the close
        // button.
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_12.this) ;
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that lists DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner(){

        String ADS_DEVICE_ID = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(ADS_DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Set an ad listener on the AdView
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
     * The constructor builds and shows the exit confirmation dialog, so creating an instance is
     * enough and callers do not keep it.
     */
    private class  DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which, like
            // the two dismiss buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botoncerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to Clase10ActivityEntreno16 and then finishes this screen.
                    final Intent ClsBActivity = new Intent(getApplicationContext(), Clase10ActivityEntreno16.class);
                    startActivity(ClsBActivity);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // biyearly and yearly branches do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled before finishing, so a late tick cancels the
                    // timer and onStop does not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the countdown stays paused until the continue
            // control on the screen is pressed.
            botoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
