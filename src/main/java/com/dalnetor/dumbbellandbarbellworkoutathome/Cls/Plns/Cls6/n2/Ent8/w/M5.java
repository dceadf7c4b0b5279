/*
 * Runs one timed exercise screen: it loads a looping GIF from assets, runs a 25-second countdown
 * shown as whole seconds and on a progress bar, and can speak cues through TTSManager. Each
 * CountDownTimer checks the shared isPaused and isCanceled flags on every tick and cancels itself
 * when either is set. The last tick is stored in timeRemaining so the continue button can restart
 * from that point. The left button opens P5; the right button or the end of the countdown opens
 * P6, and both finish this screen. onStop and onStart pause and resume a running countdown, and a
 * monthly subscription flag in the "MyPrfDB" store decides whether banner and interstitial ads
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.Clase6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.DialogInfoClases6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timer, pause and navigation state is kept in fields shared by the click listeners, the timer
 * callbacks and the lifecycle methods.
 */
public class M5 extends AppCompatActivity {

    private GifImageView gifImageView;

    private  ProgressBar progressBar;
    /**
     * Exercise length in seconds. It also scales the progress bar: millisUntilFinished /
     * (duration*10) maps the remaining time to 0..100, so 12,500 ms left with a duration of 25
     * gives 12500/250 = 50.
     */
    private  int duration;
    //text view to show countdown timer
    private  TextView textView;

    //Initialize the speech manager
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the exercise; the running timer sees it on its next
     * tick and cancels itself, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this exercise; onStop checks it so that navigating away does not mark the
     * countdown for resumption.
     */
    private boolean isCanceled = false;

    //Time remaining, used to resume the countdown
    private   long timeRemaining = 0;
    /**
     * Only the most recent timer is referenced; the continue button cancels it before creating a
     * replacement.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a countdown was running and read once by onStart, which clears it.
     */
    private boolean resumeOnStart = false;

    /**
     * Name, description, asset GIF and video id of this exercise, all set in onCreate.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken before moving to P6.
     */
    String ejercicioNext;



    //AdView variables
    private AdView mBottomBanner;


    //Subscription
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both read with
     * a default of true; this is a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;

    //Device Id for admob testing
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the PREF_FILE store in private mode (0) through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return getPreferenceObject().getBoolean(str, false);
    }

    public void saveSubscribeItemValueToPref(String str, boolean who) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(str, who).commit();
    }


    //Adds interstitial
    private InterstitialAd mInterstitialAd;

@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: gifImageView is assigned before any listener can use it, and
        // progressBar, textView and ttsManager are assigned before the first timer starts, because
        // its ticks write to them.
        super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Set content view
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before showing the info dialog; nothing here
        // resumes it, so the user must press continue afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(M5.this);
            }
        });

    ejercicioName = getResources().getString(R.string.z38);
    ejercicioDesc = getResources().getString(R.string.Desc_z38);
    ejercicioGif = "z38.gif";
    ejercicioVideo = "8XToAM3I8YE";
    ejercicioNext = getResources().getString(R.string.z73);

    ImageView image = (ImageView)findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_06);
    TextView titulo = (TextView)findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
        // If the asset cannot be opened or read, the exception is swallowed and the screen works
        // without an animation.
        InputStream is = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(is);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException e) {

    }

    // Final copies so the anonymous listener below can capture them.
    final String title = ejercicioName;
    final String description = ejercicioDesc;
    final String gifName = ejercicioGif;
    final String videoId = ejercicioVideo;


    ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
    ejer5.setImageResource(R.drawable.ic_tool_8);

    LinearLayout info = (LinearLayout)findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(M5.this, DetailActCls.class);
            intent.putExtra("titulo", title);
            intent.putExtra("desc", description);
            intent.putExtra("gif", gifName);
            intent.putExtra("video", videoId);
            startActivity(intent);
        }
    });

    // This exercise uses only part of the shared layout, so the extra exercise icons are hidden.
    ImageView ejer9 = (ImageView)findViewById(R.id.ejer9);
    ejer9.setVisibility(View.GONE);
    ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
    ejer10.setVisibility(View.GONE);
    ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
    ejer11.setVisibility(View.GONE);
    ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
    ejer12.setVisibility(View.GONE);
    ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
    ejer13.setVisibility(View.GONE);
    ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
    ejer14.setVisibility(View.GONE);
    ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
    ejer15.setVisibility(View.GONE);


    //Get the shared Preferences instance
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    // Always 25 seconds.
    duration = Integer.parseInt("25");

    //Banner ads script
    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

    // The banner is hidden whenever the monthly flag is true, and the nested checks only hide it
    // again; if the monthly flag is false the banner loads even when the biyearly or yearly flag
    // is true.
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


    ImageView continuar = (ImageView)findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {

            // Restarts from the last stored tick: if the pause came at 12,300 ms left, the new
            // timer runs for 12,300 ms, and the bar keeps its 25-second scale because duration is
            // unchanged.
            gifImageView.startAnimation();



            isPaused = false;
            isCanceled = false;
            final long startTime = timeRemaining;
            final long interval = 100;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same tick logic as the first timer in onCreate, so pausing, the display and the
            // finish behave identically after a resume.
            countDownTimer = new CountDownTimer(startTime, interval){
                public void onTick(long millisUntilFinished) {
                    if(isPaused || isCanceled) {
                        //If the user request to cancel or paused the
                        //CountDownTimer we will cancel the current instance
                        cancel();
                    }else{
                        // Seconds are truncated, so 12,300 ms shows 12.
                        textView.setText(String.valueOf(millisUntilFinished / 1000L));
                        progressBar.setProgress((int) (millisUntilFinished/(duration*10)));
                        //Storing timer state
                        timeRemaining = millisUntilFinished;
                    }
                }
                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();
            // Speaks only when the "voz" switch is on, which is the default.
            if(sharedPref.getBoolean("voz", true)) {
                String textInstruction = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(textInstruction);
            }


        }

    });

    ImageView pausa = (ImageView)findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {

            // Only the flag is set here; the timer stops on its next tick and timeRemaining keeps
            // the value from the last tick that ran.
            gifImageView.stopAnimation();

            if(sharedPref.getBoolean("voz", true)) {
                String textInstruction = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(textInstruction);
            }


            isPaused = true;
        }

    });

    ImageView left = (ImageView)findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {
            // Both flags are set so the timer cancels and onStop does not schedule a resume.
            // finish removes this screen from the back stack.
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz", true)) {
                String textInstruction = getResources().getString(R.string.pausa);
                String rep = ejercicioName;
                ttsManager.initQueue(textInstruction+rep);
            }

            Intent intent =  new Intent(M5.this, P5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);


            finish();


        }

    });

    ImageView right = (ImageView)findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {
            // Mirrors the left button, but speaks the next exercise name and opens P6.
            isPaused = true;
            isCanceled = true;
            if(sharedPref.getBoolean("voz", true)) {
                String textInstruction = getResources().getString(R.string.pausa);
                String rep = ejercicioNext;
                ttsManager.initQueue(textInstruction + rep);
            }

            Intent intent =  new Intent(M5.this, P6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);

            finish();


        }

    });

    ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {
            // Constructing DialogCerrarRutina builds and shows the exit dialog itself.
            DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(M5.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

    });

    ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {
            // Pauses the exercise before opening the system share chooser with a plain-text link.
            gifImageView.stopAnimation();
            isPaused = true;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }

    });
    //Initialize the progressbar
    progressBar = (ProgressBar)findViewById(R.id.progressBar);

    // Rotated so the bar shrinks from the opposite side as time runs out.
    progressBar.setRotation(180);

    //Get the textview to show timer
    textView = (TextView)findViewById(R.id.timer);

    //Initialize the speech manager
    ttsManager = new TTSManager();
    ttsManager.init(this);

    //Starting countdown with current duration

    final long startTime = duration*1000;
    final long interval = 100;
    countDownTimer = new CountDownTimer(startTime, interval){

        public void onTick(long millisUntilFinished) {
            if(isPaused || isCanceled) {
                //If the user request to cancel or paused the
                //CountDownTimer we will cancel the current instance
                cancel();
            }else{
                textView.setText(String.valueOf(millisUntilFinished / 1000L));
                progressBar.setProgress((int) (millisUntilFinished/(duration*10)));
                //Storing timer state
                timeRemaining = millisUntilFinished;
            }
        }
        public void onFinish() {

            onCountdownFinish();
        }
    }.start();


        //Instantiate an InterstitialAd object
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        //The id of the ad to be displayed
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested so another can be shown
        // later.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Generate ad request for next ad
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

}

    /**
     * Runs on every start, including the first. After a stop during a running countdown, it clicks
     * the continue button to reuse its restart-from-timeRemaining logic.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; if the user had
        // paused, the screen stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action with the exit dialog and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Shows a cancelable, untitled dialog on a transparent window. The close and continue buttons
     * only dismiss it; isPaused stays true, so the countdown restarts only through the screen's
     * continue button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View paramView) {

                    dialog.dismiss();

                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View paramView) {


                    // finishAffinity closes this activity and those below it with the same
                    // affinity, and then the plan overview is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Stops the timer on its next tick and keeps onStop from scheduling a resume.
                    isCanceled = true;
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View paramView) {

                    dialog.dismiss();

                }

            });
            dialog.show();


        }

    }

    /**
     * Called from onFinish of either timer. It empties the bar, plays the whistle if "pito" is on,
     * speaks the next exercise if "voz" is on, and opens P6 just as the right button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if(sharedPref.getBoolean("voz", true)) {
                String textInstruction = getResources().getString(R.string.pausa);
                String rep = ejercicioNext;
                ttsManager.initQueue(textInstruction + rep);
            }

            Intent intent =  new Intent(this, P6.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

    }


    /**
     * Called only when the monthly flag is false; the request registers DEVICE_ID as an AdMob test
     * device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequesta = new AdRequest.Builder()
                .addTestDevice(M5.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequesta);

        // Both callbacks are empty, so load and close events have no effect.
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
     * Passes the activity lifecycle on to the banner; the null checks leave these methods harmless
     * when no banner is found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    //Interstitial
    private void requestNewInterstitial() {
        //This method generates an ad request for the test device
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(M5.DEVICE_ID)
                .build();
        // Loads with the same test-device request as the banner; onAdClosed calls this again after
        // each display.
        mInterstitialAd.loadAd(adRequest);
    }

}
