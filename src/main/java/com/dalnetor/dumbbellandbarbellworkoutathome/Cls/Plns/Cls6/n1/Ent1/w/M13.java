/*
 * Runs one timed exercise screen: it plays an exercise GIF from the app assets and counts down 35
 * seconds with a progress bar, a seconds label and TTSManager voice cues, then opens the next
 * screen. Each countdown tick reads the shared flags isPaused and isCanceled. Pausing only sets a
 * flag, and the timer cancels itself on its next tick. Resuming builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to carry a running count across the
 * activity being hidden. Subscription flags in a private preference file decide whether the banner
 * and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription booleans, as opposed to the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    // tts

    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself, so the count stops within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen, so ticks arriving after navigation stop the timer
     * instead of updating views.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Milliseconds left, copied from the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes automatically only a count
     * the user had not paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds; the tick handlers divide by duration * 10 to turn milliseconds
     * into a 0–100 progress value.
     */
    private int duration;

    private SharedPreferences sharedPref;

    //Bannerads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only sets isPaused, so the timer stops on its next tick
                // and stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(M13.this);

            }
        });

        ejercicioName= getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView cabecera = findViewById(R.id.image);
        cabecera.setImageResource(R.drawable.clases_06);


        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView iconEjer = findViewById(R.id.ejer13);
        iconEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is already true here, onStop will not set resumeOnStart, so the
                // count stays paused after returning from the detail screen.
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences hold the user settings read below: "voz" for voice cues and "pito"
        // for the whistle, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String numberSecondsString = "35";
        // 35 seconds, so the first timer starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(numberSecondsString);


        //AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // check for my subscription of Monthly, BiYearly & Yearly.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                } else {
                    // Reached only when none of the monthly, biyearly or yearly flags is true; any
                    // one of them hides the banner instead.
                    setUpBottomBanner();

                }

            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags before building the new timer matters, because a tick that
                // still saw isPaused would cancel the fresh timer at once.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A new timer is built from timeRemaining, after the paused one is cancelled. If no
                // tick has run yet, timeRemaining is still 0.
                long startTime = timeRemaining;
                long interval = 100;
                // The old timer may not have cancelled itself yet if no tick arrived since
                // pausing, so it is cancelled here to stop two timers driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, interval) {


                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // creating a variable which will count the remaining time
                            // in progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the timer is paused or canceled, stop the countdown timer and postpone it
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // once timer is finished, progress bar will be set to 0
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues are on unless the user saved "voz" as false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag changes here, and the running timer cancels itself on its next
                // tick, leaving timeRemaining at the last value shown.
                isPaused = true;
            }
        });



        ImageView flechaizq = findViewById(R.id.left);
        flechaizq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags first stops the current timer on its next tick, so it cannot
                // reach onFinish and start P14 after this screen has moved to P13.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    String faltaPoco =ejercicioName ;
                    ttsManager.initQueue(text + faltaPoco);
                }
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Passing 0, 0 disables the transition animation, so the switch between exercise
                // screens is instant.
                overridePendingTransition( 0,0 );
                // Finishing keeps this exercise off the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        });

        ImageView flechader = findViewById(R.id.right);
        flechader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition( 0,0 );
                finish();

            }
        });

        ImageView backcasita = findViewById(R.id.buttonClose);
        backcasita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is non-modal to the timer, so isPaused is set here to stop the count
                // while the user decides.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so duration * 1000 is computed as int before widening to long; at 35
        // it is 35000 ms.
        long startTime = duration * 1000;
        long interval = 100;
        countDownTimer = new CountDownTimer(startTime, interval) {


            @Override
            public void onTick(long millisUntilFinished) {

                // Example: at 17500 ms left, the label shows 17500 / 1000 = 17 and progress is
                // 17500 / (35 * 10) = 50; at 35000 ms it is 100.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // creating a variable which will count the remaining time
                    // in progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // If the timer is paused or canceled, stop the countdown timer and postpone it
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // once timer is finished, progress bar will be set to 0
                onCountdownFinish();
            }
        }.start();

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is requested, so one is ready for the
        // next show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial so it can be shown when the user exits through the close
        // dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start after onCreate this flag is false, so no click is simulated; it is
        // true only after onStop interrupted a running count.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button handler, which rebuilds the timer from timeRemaining and
            // speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was actually running is marked for resume; a count the user paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the count like the
        // close button does.
        new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs to zero without being cancelled by a paused or canceled tick.
     */
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);

        // The whistle plays unless the user saved "pito" as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // The spoken text is the pause phrase followed by the next exercise name, loaded from
            // R.string.z43 in onCreate.
            final String text = getResources().getString(R.string.pausa);
            String faltaPoco = ejercicioNext;
            ttsManager.initQueue(text + faltaPoco);
        }

        // Finishing the count goes to the same screen as the right arrow.
        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition( 0,0 );
        finish();
    }

    //Admob Banner
    private void setUpBottomBanner() {
        // The banner and interstitial requests both register DEVICE_ID as a test device.
        String devideId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(devideId)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // mBottomBanner is assigned in onCreate before any check, so these null checks guard only
        // the case where the layout has no view with that id.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }

    }

    //Interstitial Ad
    private void requestNewInterstitial() {
        // Builds a new request on every call because onAdClosed calls this method again after each
        // shown interstitial.
        String devideId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(devideId)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds, wires and shows the dialog itself, so callers just create an
     * instance and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the rounded shape of the dialog layout show
            // without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botoncerrar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes every activity in this task, including the earlier
                    // exercise screens, before the routine's start screen is opened.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                    // check for my subscription of Monthly, BiYearly & Yearly.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            } else {
                                // Shown only to users with none of the three subscription flags
                                // set.
                                mInterstitialAd.show();

                            }
                        }
                    }

                    // Stops any tick still arriving from this activity's timer, so it cannot reach
                    // onFinish and open P14 while the app is exiting.
                    isCanceled = true;
                }
            });

            botoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
