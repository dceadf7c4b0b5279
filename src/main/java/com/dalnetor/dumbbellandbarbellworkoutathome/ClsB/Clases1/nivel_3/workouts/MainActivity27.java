/*
 * Runs a single timed exercise screen in portrait: it shows the exercise name, an animated GIF
 * read from assets and a countdown that starts at 35 seconds, and it offers pause, resume, skip to
 * a rest screen, info, share and exit controls. One countdown runs at a time, and it works with
 * the shared fields isPaused, isCanceled and timeRemaining. Pausing only raises a flag, and the
 * running timer cancels itself on its next tick. Resume then builds a new timer from the last
 * remaining time. Two preference stores are used: "MyPrfDB" holds the subscription flags that
 * decide whether ads load, and the default preferences hold the "voz" (speech) and "pito"
 * (whistle) switches, both on by default.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity27 extends AppCompatActivity {

    /**
     * Name of the preference file that holds one boolean per subscription id; it is separate from
     * the default preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private  SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id that was never saved, so a fresh install counts as not subscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseItemID){

        SharedPreferences pref= getPreferenceObject();
        return pref.getBoolean(purchaseItemID, false);
    }


    /**
     * Uses commit() rather than apply(), so the flag is written synchronously before this method
     * returns.
     */
    public void saveSubscribeItemValueToPref(String
                                                     purchaseItemID,boolean isInitialized){

        SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(purchaseItemID,isInitialized).commit();

    }


    /**
     * Interstitial shown when the user leaves through the exit dialog; the listener below reloads
     * it each time it is closed.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in whole seconds; the tick handlers also use it to scale the progress
     * bar.
     */
    private int duration;
    /**
     * Checked on every tick; once true, the running timer cancels itself within one tick interval,
     * and only the resume button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the exercise, so that any timer still ticking stops too.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick, kept so resume can restart from that point. It
     * stays 0 until the first tick, so a resume before any tick starts a zero-length timer.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;

    private TTSManager ttsManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);



        // Fixed data for this exercise; the same four values are passed to the detail screen when
        // the info area is tapped.
        ejercicioName = getResources().getString(R.string.barra_m1_13);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_13);
        ejercicioGif = "barra_m1_13.gif";
        ejercicioVideo = "MqrHz96JmvU";


        final TextView  titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        final  ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String title =ejercicioName;
        final String description =ejercicioDesc;
        final String gifName =ejercicioGif;
        final String videoId =ejercicioVideo;

        final LinearLayout authorInfo3 = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops on its next tick and the
        // user must press resume on return.
        authorInfo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                MainActivity27.this.sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);
                MainActivity27.this.isPaused = true;
                final Intent intent = new Intent(MainActivity27.this,DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        final ImageView ejer27 = findViewById(R.id.ejer27);
        ejer27.setImageResource(R.drawable.ic_tool_8);




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // The duration is parsed from a fixed string, giving 35 seconds.
        this.duration = Integer.parseInt("35");

        final ImageView nota1 = findViewById(R.id.buttonInfoClases);
        // Shows the giant-set info dialog and pauses the countdown through the shared flag.
        nota1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                MainActivity27.this.isPaused = true;
                new DialogInfoGiantSet(MainActivity27.this);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);



        // Only the monthly flag decides here: if it is true the banner is hidden, and if it is
        // false the banner is loaded whatever the biyearly and yearly flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        }
        else {
            setUpBottomBanner();
        }



        final ImageView resume = findViewById(R.id.continuar);
        // Resumes by building a new timer from timeRemaining rather than restarting the one that
        // cancelled itself.
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                MainActivity27.this.isPaused = false;
                MainActivity27.this.isCanceled = false;
                long newDuration = MainActivity27.this.timeRemaining;
                // Cancels any previous timer first so that two timers never write to the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100L) {
                    public void onTick(long millis) {
                        if (MainActivity27.this.isPaused || MainActivity27.this.isCanceled) {
                            this.cancel();
                            return;
                        }
                        MainActivity27.this.textView.setText(String.valueOf(millis / 1000L));
                        // Scales the remaining time to a 0–100 range: with duration 35 the divisor
                        // is 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives 0.
                        int percentage9 = (int) (millis / (MainActivity27.this.duration * 10));
                        MainActivity27.this.progressBar.setProgress(percentage9);
                        MainActivity27.this.timeRemaining = millis;
                    }
                    public void onFinish() {
                        MainActivity27.this.onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // ttsManager is created later in onCreate, but this click can only run after
                // onCreate has finished, so it is already set.
                if(MainActivity27.this.sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);}
                else{}


            }
        });



        final ImageView pause = findViewById(R.id.pausa);
        // Stops the GIF and announces the pause, but does not cancel the timer directly; the flag
        // makes it cancel itself on the next tick, leaving timeRemaining at that tick's value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(MainActivity27.this.sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);}
                else{}
                MainActivity27.this.isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        // Leaves this exercise for the rest screen: both flags are set so the current timer stops,
        // the name is spoken after the pause phrase, and finish() removes this screen from the
        // back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity27.this.isPaused = true;
                MainActivity27.this.isCanceled = true;
                if(MainActivity27.this.sharedPref.getBoolean("voz", true)){
                    String pause2 = getResources().getString(R.string.pausa);
                    String pausa3 = ejercicioName;
                    ttsManager.initQueue(pause2+ pausa3);}
                else{}

                final Intent intent = new Intent(MainActivity27.this,Pause_27.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the rest screen happen without
                // a transition.
                MainActivity27.this.overridePendingTransition(0, 0);
                MainActivity27.this.finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        // This screen has no forward control, so the right arrow is hidden.
        right.setVisibility(View.GONE);

        final ImageView close = findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses the countdown; choosing to continue in the dialog
        // does not restart the timer, so resume is still needed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity27.this);
                gifImageView.stopAnimation();
                MainActivity27.this.isPaused = true;
            }
        });

        final ImageView share2 = findViewById(R.id.buttonShare);
        // Pauses the exercise, then offers a plain-text share message through the system chooser.
        share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
            gifImageView.stopAnimation();
            MainActivity27.this.isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls from 100 toward 0 it empties from
        // the opposite side.
        progressBar.setRotation(180);

        this.textView = (TextView) findViewById(R.id.timer);

        // Speech is set up before the first countdown starts, because onCountdownFinish and the
        // button handlers all use ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Seconds are converted to milliseconds: 35 becomes 35000. The 100 ms interval gives the
        // view about ten updates per second.
        long newDuration = duration*1000;
        countDownTimer = new CountDownTimer(newDuration, 100L) {
            public void onTick(long millis) {
                if (MainActivity27.this.isPaused || MainActivity27.this.isCanceled) {
                    this.cancel();
                    return;
                }

                // Integer division truncates, so 34950 ms shows "34" and the label reads "0"
                // during the last second.
                MainActivity27.this.textView.setText(String.valueOf(millis / 1000L));
                int percentage = (int) (millis / (MainActivity27.this.duration * 10));
                MainActivity27.this.progressBar.setProgress(percentage);
                MainActivity27.this.timeRemaining = millis;


            }
            @Override
            public void onFinish() {
                MainActivity27.this.onCountdownFinish();
            }
        };
        countDownTimer.start();



        // The ad listener reloads a fresh interstitial after each close, so the exit path always
        // has one requested.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        this.isPaused = true;
    }



    /**
     * Runs when a timer reaches its end without having cancelled itself. It zeroes the bar, shows
     * the end text and plays the enabled cues.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);


        gifImageView.stopAnimation();
        // Both cues default to on when the user has never changed them.
        if(this.sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());}
        else{}
        if(this.sharedPref.getBoolean("voz", true)){
            String done3 = getResources().getString(R.string.end);
            ttsManager.initQueue(done3);}
        else{}
    }


    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers never keep the
     * instance. Its three buttons are close, leave and continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes back to the level list, shows the interstitial unless the monthly flag
                    // is set, and then finishes this screen. isCanceled stops any timer that is
                    // still ticking.
                    Intent nIntent = new Intent(getApplicationContext(), Clase1ActivityNivel_3.class);
                    startActivity(nIntent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {


                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {



                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    }
                    else {
                        // show() is called without checking whether the ad has loaded.
                        mInterstitialAd.show();
                    }
                    MainActivity27.this.isCanceled = true;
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


    private void requestNewInterstitial() {
        // The request marks DEVICE_ID as a test device; the interstitial is reloaded both at start
        // and after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner. This is called only when the monthly flag is false; otherwise the
     * banner view stays hidden and never loads.
     */
    private void setUpBottomBanner() {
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
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy () {
        super.onDestroy();
        // countDownTimer is always assigned in onCreate, so it is never null here. Cancelling it
        // stops any ticks after the screen is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
