/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and a looping
 * GIF, counts down 40 seconds with a number and a progress bar, then moves on to the next step. A
 * CountDownTimer ticking every 100 ms drives the display. The flags isPaused and isCanceled are
 * shared by every button handler and lifecycle callback, and a running timer cancels itself on its
 * next tick once either flag is set. timeRemaining keeps the last tick's value so the continue
 * button can restart from it. Voice cues and a whistle depend on the default preferences "voz" and
 * "pito", and ads appear only when the monthly subscription flag in a separate preference file is
 * not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise. The back arrow leads to P9, while the forward arrow and the end
 * of the countdown both lead to P10.
 */
public class M9 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private android.widget.ProgressBar progressBar;
    private android.widget.TextView textView;

    /**
     * Exercise length in whole seconds. It sets the first timer's length and is the basis of the
     * progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * isPaused stops the countdown but leaves it resumable. isCanceled is also set whenever the
     * screen is being left, so onStop does not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last processed tick. The continue button builds a fresh timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Private preference file (mode 0) holding one boolean per subscription product id, kept apart
     * from the default preferences used for the voice and whistle settings.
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
     * Returns false for a product id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }


    /**
     * commit writes synchronously, so the value is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoWeiter = findViewById(R.id.buttonInfoClases);
        buttonInfoWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself on
                // its next tick. The dialog does not restart it; the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(M9.this);
            }
        });


        /** ejercicio info **/

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        /** ejercicio info end **/


        /** info imagenes **/

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        /** info imagenes end **/



        /** info gif **/

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view. An
            // IOException leaves the view without animation, and the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

         } catch (IOException ex) {

        }

        /** info gif end **/



        /** info Icon **/

        final String titulo = ejercicioName;
        // Final copies so the click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the four exercise strings to the detail screen under the keys titulo,
                // desc, gif and video, after pausing as the info button does.
                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        /** info Icon end **/



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The parse and the string round trip below both leave duration at 40 seconds.
        int durationGet = Integer.parseInt("40");


        String diffDuration = String.valueOf(durationGet);
        duration = Integer.parseInt(diffDuration);


        /** Subscribe **/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored true; otherwise it is loaded.
        // The biyearly and yearly checks run only inside the monthly branch.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else {

            setUpBottomBanner();
        }

        /** Subscribe end**/

        ImageView inicioButton = (ImageView) findViewById(R.id.continuar);
        inicioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /** start **/

                gifImageView.startAnimation();

                /** end **/

                /** timer start **/

                isPaused = false;
                isCanceled = false;

                // Cancelling the previous timer first keeps two timers from updating the views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration, so a resumed exercise
                // continues from the last tick. For example, pausing at 23400 ms restarts a 23.4 s
                // countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is one percent of the exercise in milliseconds. With 40
                            // s the divisor is 400, so 40000 ms left gives 100, 20000 gives 50 and
                            // 399 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                /** timer end **/

                /** Tts **/

                if (sharedPref.getBoolean("voz", true)) {
                    String sn = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(sn);
                }

                /** Tts end **/

            }
        });

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /** stop **/

                gifImageView.stopAnimation();

                /** end **/


                if (sharedPref.getBoolean("voz", true)) {
                    String sn = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(sn);
                }

                // The timer notices this within one 100 ms tick and cancels itself, leaving
                // timeRemaining at the last value it displayed.
                isPaused = true;
            }
        });

        ImageView backButton = (ImageView) findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from arming a resume,
                // because this screen finishes right after.
                isPaused = true;
                isCanceled = true;

                String pausa = (getResources().getString(R.string.pausa));

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // Disables the transition animation for the switch to the previous step.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextButton = (ImageView) findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                String pausa = (getResources().getString(R.string.pausa));

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise's name, the same cue onCountdownFinish
                    // gives.
                    ttsManager.initQueue(pausa + ejercicioNext);
                }

                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** close Button **/

        ImageView buttonFinish = (ImageView) findViewById(R.id.buttonClose);
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the exit confirmation and pauses. Dismissing the dialog does not resume the
               // timer.
               new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** close Button end **/




        /** share Button **/

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses before opening the system share chooser, so the countdown does not run
                // out while the user is away.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /** share Button end **/




        progressBar = (android.widget.ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        // progressBar and textView must be assigned before the timer below starts, because every
        // tick writes to them.
        textView = (android.widget.TextView) findViewById(R.id.timer);

        // Created after the click listeners are attached; those listeners only use it when
        // clicked, which is after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /** timer**/

        long durationMillis = duration * 1000;

        // The first run always covers the full duration. Later runs come from the continue button
        // and use timeRemaining.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {


                if(isPaused || isCanceled){
                    cancel();
                }
                else{
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {

                onCountdownFinish();

            }
        };

        countDownTimer.start();

        /** timer end **/


        /** interstitial **/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Requests an interstitial now and again after every close, so one can be ready when the
        // user exits through the close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        /** interstitial end **/



    }

    @Override
    protected void onStart() {
        // Restarts the GIF on every return to the foreground. The countdown only resumes if onStop
        // found it running.
        super.onStart(); gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which restarts the timer from timeRemaining
            // and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop(); gifImageView.stopAnimation();
        // Only a timer that was actually running is paused here. A user pause or a departure
        // leaves resumeOnStart false, so returning does not start counting again on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }


    //inhibit device backbutton
    @Override
    public void onBackPressed() {
        // The system back key opens the exit confirmation instead of leaving the screen.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called when the timer runs to zero without being paused or cancelled. It empties the bar,
     * optionally whistles and speaks, then replaces this screen with P10.
     */
    private void onCountdownFinish(){

        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = (getResources().getString(R.string.pausa));
            ttsManager.initQueue(pausa + ejercicioNext);
        }


        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    private void setUpBottomBanner(){

        // Each banner request lists DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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



    @Override
    public void onResume() {
        // Forwards lifecycle events to the banner. The null checks cover the activity being paused
        // or destroyed before onCreate assigned the banner.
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
     * Builds a new request with the same test device and loads it into the shared interstitial. It
     * is called from onCreate and from the ad's close callback.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Exit confirmation dialog. It is a non-static inner class so its buttons can reach the
     * activity's preferences, interstitial and flags.
     */
    private class DialogCerrarRutina{

        private  DialogCerrarRutina(Context context){


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it. As with the close and
            // continue buttons, the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarDialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirDialogButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarDialogButton = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrarDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salirDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closes this task's activities and opens the workout overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));

                    // The interstitial is shown only when the monthly flag is not set. The nested
                    // biyearly and yearly checks lead to no action.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else {

                        mInterstitialAd.show();
                    }
                    // Marks the step as cancelled so onStop does not arm a resume while the screen
                    // is torn down.
                    isCanceled = true;
                }
            });

            continuarDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Shown immediately. The constructor holds no reference to the dialog after returning.
            dialog.show();
        }
    }

}
