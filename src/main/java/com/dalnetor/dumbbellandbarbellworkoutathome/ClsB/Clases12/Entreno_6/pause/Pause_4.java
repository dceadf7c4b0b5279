/*
 * Shows a 60-second "get ready" countdown before an exercise in a workout sequence. The screen
 * plays the exercise GIF, speaks cues through TTSManager and moves to the next screen when the
 * countdown ends. Pause, continue, info, share and close all work through two flags, isPaused and
 * isCanceled; the running timer checks these on every tick and cancels itself. Continue restarts
 * the timer from the last recorded timeRemaining. Subscription flags stored in SharedPreferences
 * decide whether the banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Runs a single countdown screen whose timer is rebuilt on every resume, so countDownTimer always
 * refers to the most recently started instance.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Created in onCreate and shared by every voice cue on this screen: pause, continue, skip and
     * finish.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the scale for the progress bar value in onTick.
     */
    private int duration;
    /**
     * Set by every control that leaves or halts the countdown; the running timer only notices it
     * on its next 100 ms tick, then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good (skip or exit), so onStop does not arrange
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue starts its new timer from
     * this value. It is 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can resume the countdown.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the private (mode 0) preference file that holds subscription flags, which is separate
     * from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reports false for any key that has never been stored, so the user counts as unsubscribed
     * until a flag is saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(key, value).commit();
    }

    /**
     * Name of the preference file read by getPreferenceObject and getPreferenceEditObject.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif ;
    /**
     * Passed unchanged to DetailActCls as the "video" extra.
     */
    String ejercicioVideo ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The orientation is locked, so rotation never recreates the activity and restarts the
        // countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when the left button moves back to MainActivity3, and
        // ejercicioName is spoken when moving forward to MainActivity4.
        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";

        TextView nameEjercicioW = findViewById(R.id.titulo);
        nameEjercicioW.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {

            // Loads the whole GIF from assets into memory. If the asset can't be read, the
            // exception is swallowed and the image simply stays static.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch( IOException e ) {
        }

        ImageView imageBack = findViewById(R.id.ejer4);
        imageBack.setImageResource(R.drawable.ic_ejercicios);
        imageBack.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenEjercicio = findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_09);

        // Final copies that the info click listener places into the detail intent.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen halts the countdown without setting resumeOnStart, so
                // it stays paused on return until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent( Pause_4.this, DetailActCls.class );

                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is only loaded when there is no monthly subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) ){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
        { setUpBottomBanner();}

        TextView card_title = findViewById(R.id.textPausa);
        card_title.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60, so milliseconds below is 60000.
        int update = Integer.parseInt("60");
        duration =  update;
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar a half-turn mirrors its fill, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Multiplying by a long literal keeps the product in long arithmetic.
        long milliseconds = duration * 1000L;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown in the same way as opening the
                // detail screen; continue must be pressed to resume.
                new DialogInfoClase9Entreno13(Pause_4.this);
            }
        });

        // Ticks every 100 ms. Example with duration 60: at 45000 ms left, the bar value is
        // 45000/600 = 75, and the text shows 45.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or canceled state is detected here rather than at the button, so the
                // timer stops itself within one tick.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else { cancel(); }
            }
            public void onFinish() {
                // The "pito" and "voz" settings default to on when they have never been set.
                if(sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent( Pause_4.this, MainActivity4.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen along with the activities below it in the same
                // affinity, so Back from MainActivity4 does not return to the countdown.
                finishAffinity();
            }
        }.start();

        ImageView imageview_back = findViewById(R.id.buttonClose);
        imageview_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button, like Back, opens the exit dialog and pauses the countdown.
                // Dismissing the dialog does not resume the timer.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser; the countdown stays paused
                // afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is also triggered from onStart through performClick, so this voice cue
                // plays on every automatic resume as well.
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captures the remaining time before the old timer is canceled, because the new
                // timer has to start from where the previous one stopped.
                long millis2 = timeRemaining;
                // Cancelling first keeps two timers from both reaching onFinish when continue is
                // pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis2, 100) {
                    // This is identical to the first timer's tick logic, and duration still scales
                    // the bar against the full 60 s rather than against millis2.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else { cancel(); }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent( Pause_4.this, MainActivity4.class );
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag is set here, and the timer cancels itself on its next tick.
                // timeRemaining keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick( View view ) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // before finish runs.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                // Goes back to MainActivity3 and closes only this activity, unlike onFinish, which
                // uses finishAffinity.
                Intent intent = new Intent( Pause_4.this, MainActivity3.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick( View view ) {
                // Skips the rest of the countdown and goes straight to MainActivity4, like
                // onFinish but without the whistle and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent( Pause_4.this, MainActivity4.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is ignored; this call does not affect loading.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // A new ad is requested as soon as one is closed, so another is loading for the
                // next exit.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even if the countdown remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so a resume after onStop restarts the timer
            // from timeRemaining and plays the continue voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A resume is scheduled only when the countdown was actually running. A screen that was
        // already paused or is being left stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled right away instead of waiting for the next tick, so it can't
            // finish and launch MainActivity4 while the app is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving directly.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Every ad request on this screen, for both the interstitial and the banner, is built with
        // DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;


    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner's load result has no effect on the screen.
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
        // The banner is guarded because findViewById may return null if the layout lacks the view.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

    /**
     * The constructor builds and shows the dialog, so creating an instance is the whole call. The
     * close and continue buttons only dismiss it, which leaves the countdown paused.
     */
    private class DialogCerrarRutina { private DialogCerrarRutina(Context context){ final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
        ImageView imageClose =dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }});
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the workout overview before this activity finishes.
                Intent newScreenIntent = new Intent((getApplicationContext()), Clase12ActivityEntreno6.class);
                startActivity(newScreenIntent);

                // The interstitial is only shown when there is no monthly subscription
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ){
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                }else
                { mInterstitialAd.show(); }

                // Setting isCanceled means onStop neither schedules a resume nor touches the timer
                // during finish.
                isCanceled = true;
                dialog.dismiss();
                finish();
            }
        });
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }});
        dialog.show(); }
    }

}
