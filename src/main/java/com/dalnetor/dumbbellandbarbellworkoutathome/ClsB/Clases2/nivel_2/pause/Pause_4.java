/*
 * Runs a ten-second get-ready countdown before the next exercise of a superset, showing that
 * exercise's name and looping animation, then opens MainActivity4 when the count reaches zero. A
 * CountDownTimer ticks every 100 ms and updates the number and the progress bar, and each tick
 * checks the shared flags isPaused and isCanceled, so any button stops the count just by setting a
 * flag. The last tick is stored in timeRemaining, which lets the continue button, and onStart
 * after onStop, build a fresh timer from that point. Voice and whistle cues come from default
 * preferences, while subscription flags from a separate preference file decide whether ads are
 * loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it is also the divisor that turns milliseconds left into a
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * When true, the next onTick cancels the running timer without updating the screen; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrow buttons and the exit dialog so a timer that is still running stops on its
     * next tick instead of reaching onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes it
     * exactly once.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this named preference file, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the user counts as not subscribed and ads are
     * requested.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //EJERCICIO ANTERIOR
        ejercicio0Name = getResources().getString(R.string.man_m2_2);
        //EJERCICIO
        ejercicioName = getResources().getString(R.string.barra_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_8);
        // Asset file name; it is loaded into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif = "barra_m2_8.gif";
        ejercicioVideo = "4O2HCJJOR-8";

        // Final copies let the info click listener capture the values when it builds its intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView mTitulo = (TextView) findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the file cannot be read, the
            // empty catch leaves the view without an image and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ivEjercicios = (ImageView) findViewById(R.id.ejer4);
        ivEjercicios.setImageResource( R.drawable.ic_ejercicios);
        ivEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageSuperSet = (ImageView) findViewById(R.id.image);
        imageSuperSet.setImageResource( R.drawable.clases_b_02);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is set, the banner is hidden and no
        // banner ad is requested; otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textViewTitle = (TextView) findViewById(R.id.textPausa);
        textViewTitle.setText(R.string.preparate);

        /* Get Default Preference object using sharedPreferenceManager class */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* timer duration in seconds */
        String durationSettingValue = "10";
        // Yields 10 seconds, so the timer built below runs for 10 * 1000 = 10000 ms.
        duration = Integer.parseInt(durationSettingValue);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long updatedTimerDuration = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoSuperSet obj = new DialogInfoSuperSet(Pause_4.this);
            }
        });

        //set update interval to 100 milliseconds i.e 1/10 of a second
        countDownTimer = new CountDownTimer(updatedTimerDuration, 100) {

            // The timer does not stop on its own when paused, so each tick checks the flags and
            // cancels itself. That leaves timeRemaining at the last shown tick, up to 100 ms more
            // than the time actually elapsed.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is milliseconds left divided by duration * 10, which gives a value
                    // from 100 down to 0. For example, 7350 ms left gives 7350 / 100 = 73, while
                    // the label shows 7350 / 1000 = 7.
                    int progressChanged = (int) (millisUntilFinished / (duration * 10));
                    //changing progress bar value
                    progressBar.setProgress(progressChanged);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both cue settings default to true, so the whistle and voice play unless the user
                // has turned them off.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    //EJERCICIO
                    String ejercicio = ejercicioName;
                    // Announces the exercise about to start, the same name shown in the title.
                    ttsManager.initQueue(ejercicio);
                }
                //resetting the progress bar when finished
                progressBar.setProgress(0);

                Intent hangingActivity3 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(hangingActivity3);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from MainActivity4 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the helper shows the exit dialog at once; setting the flag stops the
                // countdown on its next tick while the dialog is open.
                DialogCerrarRutina obj = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and animation before opening the system share chooser, so
                // the count does not run out while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the continue phrase when voice cues are on; this also runs when onStart
                // resumes the count through performClick.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ok;
                    ok =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ok);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The resumed timer starts from the stored remainder, so a pause at 4200 ms
                // restarts a 4200 ms timer and the bar continues from 42.
                long millisUntilFinished = timeRemaining;
                long updatedTimerDuration = millisUntilFinished;
                //set update interval to 100 milliseconds i.e 1/10 of a second
                if (countDownTimer != null) {
                    // Cancelling the previous timer first means no second timer keeps ticking into
                    // the same views when continue is pressed repeatedly.
                    countDownTimer.cancel();
                }
                // This timer repeats the first one's tick and finish logic, so a change to either
                // should be made in both places.
                countDownTimer = new CountDownTimer(updatedTimerDuration, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressChanged = (int) (millisUntilFinished / (duration * 10));
                            //changing progress bar value
                            progressBar.setProgress(progressChanged);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                            //EJERCICIO
                            if (sharedPref.getBoolean("pito", true) == true) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ok =  ejercicioName;
                                ttsManager.initQueue(ok);
                            }

                        //resetting the progress bar when finished
                        progressBar.setProgress(0);

                        Intent hangingActivity3 = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(hangingActivity3);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag and stops the animation; the running timer cancels
                // itself on its next tick, and only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ok;
                    ok =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ok);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes this screen's timer cancel on its next tick, so it
                // cannot also reach onFinish and open MainActivity4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    //EJERCICIO ANTERIOR
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // Goes back to the previous exercise screen; finish() closes only this activity,
                // unlike the finishAffinity call used when the countdown ends.
                Intent hangingActivity3 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(hangingActivity3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    //EJERCICIO
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Skips the rest of the countdown and opens the next exercise screen straight
                // away, after announcing its name.
                Intent hangingActivity3 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(hangingActivity3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Create Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //Set Interstitial Ad ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //Checks if interstitial is loaded
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested so that a loaded ad is ready the
        // next time the exit dialog shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load of the interstitial, so the exit path may have an ad ready by the time it is
        // used.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and a countdown paused by onStop resumes. After the info
        // screen isPaused keeps its value, so the countdown waits for continue.
        gifImageView.startAnimation();

        // The flag is cleared before the click so this resume happens once; the click goes through
        // the continue listener, which restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; a
        // countdown the user had already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the countdown and asks through the
        // exit dialog.
        DialogCerrarRutina obj = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Each call builds a new request and loads a fresh interstitial into the same InterstitialAd
     * object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds, wires and shows the dialog; the object keeps no state, so creating
     * it is the same as showing the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by back or by tapping outside, and that does not resume
            // the countdown; the user must press continue on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to the level's class list; the interstitial is shown only
                    // when the monthly flag is not set.
                    Pause_4.this.startActivity(new Intent(Pause_4.this.getApplicationContext(), Clase2ActivityNivel_2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The exit path then finishes this activity. The flag makes any countdown
                    // still running cancel on its next tick instead of moving on to MainActivity4.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's own continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads a banner ad into the bottom view; it is called from onCreate only when the monthly
     * subscription flag is false.
     */
    private void setUpBottomBanner() {

        AdRequest bottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerAdRequest);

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
        // The banner follows the activity lifecycle, resuming here and pausing or being destroyed
        // in the two methods below.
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
}
