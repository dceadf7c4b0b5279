/*
 * Runs one timed exercise of a workout routine. It shows the exercise's title, image and animated
 * GIF, counts down 35 seconds with a progress bar and optional speech, and then opens the Pause_6
 * screen. Button clicks, lifecycle callbacks and the countdown's ticks coordinate through the
 * shared isPaused, isCanceled and timeRemaining fields. The timer is never paused in place: it is
 * cancelled and later rebuilt from the time left. Subscription flags stored in a private
 * preference file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * isPaused means the countdown should stop ticking for now; isCanceled means the screen is
     * being left. Either flag makes the next tick cancel the running timer.
     */
    private boolean isPaused = false, isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Holds the milliseconds left as of the last tick, and is used to rebuild the timer on
     * Continue. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume that
     * countdown automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;


    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the user counts as not subscribed until a flag
     * is written.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        // The GIF is loaded by this file name from the app's assets folder, not from drawable
        // resources.
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";
        ejercicioNext = getResources().getString(R.string.man_m3_6);
        ImageView EjerImg = findViewById(R.id.image);
        EjerImg.setImageResource(R.drawable.clases_b_03);
        TextView EjerTxt = findViewById(R.id.titulo);
        EjerTxt.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is caught and the screen carries on without
        // an animation. The countdown and buttons still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies of the exercise fields, read by the info listener when it fills the detail
        // Intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView EjerImg_5 = findViewById(R.id.ejer5);
        EjerImg_5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets isPaused so the countdown cancels itself on its next tick while the detail
                // screen is open. On return, onStart leaves it paused.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // The default preferences hold the user settings "voz" (speech) and "pito" (whistle). Both
        // count as enabled when they are absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length in seconds. It sets both the initial timer length and the scale of the
        // progress bar.
        duration = Integer.parseInt("35");

        ImageView bInfo = findViewById(R.id.buttonInfoClases);
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoWeider cuadroDialogo = new DialogInfoWeider(MainActivity5.this);

            }
        });


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // With the monthly flag set, the banner is hidden and no ad is requested. The nested
        // biyearly and yearly checks only set GONE again. With the monthly flag clear, the banner
        // is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        ImageView bContinuar = findViewById(R.id.continuar);
        bContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears both flags before building the new timer, otherwise its first tick would
                // see isPaused and cancel it at once.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long tr = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer starting from the saved remaining time, ticking every 100 ms. Any
                // older timer is cancelled first so that two never update the views.
                countDownTimer = new CountDownTimer(tr, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The timer is cancelled from inside its own tick when either flag is set.
                        // The remaining time is then whatever the last unflagged tick stored.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText("" + millisUntilFinished / 1000);
                            // Each unit of progress is duration*10 ms. With 35 s that is 350 ms,
                            // so 35000 ms gives 100, 17500 gives 50 and 349 gives 0. The seconds
                            // shown are truncated, so 34999 ms reads "34".
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Spoken only when the "voz" setting is on. onStart's automatic resume also goes
                // through this click, so the same phrase is spoken then.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }


            }
        });


        ImageView bPausa = findViewById(R.id.pausa);
        bPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does not cancel the timer directly. The flag set below makes the next tick, at
                // most about 100 ms later, cancel it and keep timeRemaining.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });   


        ImageView bLeft = findViewById(R.id.left);
        bLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that any tick still pending after finish() cancels the
                // timer instead of touching the views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String exname = ejercicioName;
                    ttsManager.initQueue(texto + exname);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so the next screen appears in
                // place.
                MainActivity5.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView bRight = findViewById(R.id.right);
        bRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String exname = ejercicioNext;
                    ttsManager.initQueue(texto + exname);
                }

                // Goes to the same Pause_6 screen that the countdown opens when it finishes.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                MainActivity5.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView bClose = findViewById(R.id.buttonClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the confirm-exit dialog and pauses the countdown. Closing the dialog
                // without leaving keeps it paused until Continue is pressed.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView bShare = findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                // Sends the store link through the system share chooser. The countdown is paused
                // first because another app takes the foreground.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });


        // These views and the speech manager must be assigned before the timer below starts,
        // because its ticks and finish read them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as its progress drops
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms. This first timer is built the same way as the one in Continue, but
        // starts from the full length.
        long dur = duration * 1000;
        countDownTimer = new CountDownTimer(dur, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        /* * * * * * * * * * * * * * *
         * Interstitial Ad           *
         * * * * * * * * * * * * * * */
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId( getResources().getString( R.string.interstitial_ad_unit_id ) );
        mInterstitialAd.isLoaded();

        // Loads a new ad each time one is closed, so the next show() has content ready.
        mInterstitialAd.setAdListener( new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Returning from the detail screen restarts the GIF, but isPaused stays true. That
        // countdown stays stopped until Continue is pressed; one paused by onStop resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption. One the user already
        // paused stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // The back key opens the confirm-exit dialog and pauses, instead of closing the screen.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Runs when the timer reaches zero. It empties the bar, plays the whistle and speaks the next
     * exercise when those settings allow, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String exname = ejercicioNext;
            ttsManager.initQueue(texto + exname);
        }
        startActivity(new Intent(this, Pause_6.class));
        MainActivity5.this.overridePendingTransition(0, 0);
        finish();
    }


    /**
     * The request registers DEVICE_ID as a test device. The listener's callbacks are empty, so
     * loading or closing the banner triggers nothing here.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
     * Forwards the activity lifecycle to the banner so it can resume its work. onPause and
     * onDestroy forward their calls the same way.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }


    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){

        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /*****************************************
     * AdMob interstitial (full screen) ADs  *
     * * * * * * * * * * * * * * * * * * * * */

    private void requestNewInterstitial() {

         // Builds a request with the same test device as the banner. It is called once from
         // onCreate and again after each close.
         AdRequest adRequest = new AdRequest.Builder()
                 .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }


    /*****************************************
     * Dialog cuando se cancela clases       *
     * * * * * * * * * * * * * * * * * * * **/
    private class DialogCerrarRutina {


        /**
         * Builds and shows the dialog at once; the instance itself holds no state.
         * setCancelable(true) lets the back key or a tap outside dismiss the dialog without
         * leaving the workout.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            bCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opens the routine's screen first; this activity is then finished below.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno4.class));
                    
                        // The interstitial is shown only when the monthly flag is false. When it
                        // is true, the nested lookups show no ad. show() is called without
                        // checking isLoaded().
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        }else{
                            //Do non-subscribe user stuff
                            mInterstitialAd.show();
                        }

                    // Set before finish() so that a tick arriving before teardown cancels the
                    // timer instead of reaching onFinish and opening Pause_6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Only dismisses the dialog. isPaused stays true, so the countdown waits for the
            // screen's Continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
