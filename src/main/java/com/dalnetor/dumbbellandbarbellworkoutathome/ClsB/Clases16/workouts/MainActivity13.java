/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF read from assets,
 * counts down with a reversed progress bar and a seconds label, and plays whistle and spoken cues
 * depending on the stored sound switches. The flags isPaused and isCanceled and the field
 * timeRemaining are shared by the timer callbacks, the pause, continue and navigation buttons and
 * the lifecycle methods: setting a flag stops the running timer at its next tick, and continuing
 * starts a new timer from timeRemaining. When the countdown ends or an arrow is tapped, the screen
 * opens a pause screen and finishes itself. Banner and interstitial ads depend on subscription
 * flags kept in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Holds the subscription booleans. The sound and voice switches are kept in the default shared
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";  //save Purchased Item

    private AdView         mBottomBanner;

    /**
     * Passed to addTestDevice on both the banner request and the interstitial request.
     */
    public static final String  DEVICE_ID        = "899ABEC6DA55F3824DEA401D5FBA9793"            ;
    /**
     * Key in the default preferences that gates the whistle in onCountdownFinish. It is read with
     * a default of true.
     */
    public static final String SWITCH1 = "pito";
    /**
     * Key in the default preferences that gates every spoken message on this screen. It is read
     * with a default of true.
     */
    public static final String SWITCH2 = "voz";
    /**
     * Length of the exercise in seconds, set to 35 in onCreate. It sets the timer length (times
     * 1000) and the progress scale (times 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Checked on every timer tick. Once it is true, the running timer cancels itself on the next
     * tick without updating timeRemaining.
     */
    private boolean isPaused=false;
    /**
     * Set when this screen is being left, so the timer stops and onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick that ran. The continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it only in that case.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Mode 0 is the private mode, so only this app reads the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return  pref.getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the value can be read back at once.
        editor.putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName=getResources().getString(R.string.man_m3_6);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif="man_m3_6.gif";
        ejercicioVideo="L47_4VQyXho";
        ejercicioNext=getResources().getString(R.string.man_m3_6);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream =
                    getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String title=ejercicioName;
        final String description=ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId=ejercicioVideo;
        ImageView imagen = (ImageView)findViewById(R.id.ejer13);
        imagen.setImageResource(R.drawable.ic_tool_8);

        /////
        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. onStop then sees isPaused already set
        // and does not arm resumeOnStart, so on return the timer stays paused until the continue
        // button is tapped.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent viewInfo = new Intent(MainActivity13.this, DetailActCls.class);
                viewInfo.putExtra("titulo" , title);
                viewInfo.putExtra("desc"   , description);
                viewInfo.putExtra("gif"    , gifName);
                viewInfo.putExtra("video"  , videoId);
                startActivity(viewInfo);
            }
        });

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // For example, 35 gives a 35000 ms countdown and a progress divisor of 350.
        duration=Integer.parseInt("35");

        ///// InfoClase
        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it. The timer stays paused after it closes.
                new DialogInfoClase16(MainActivity13.this);
            }
        });

                // SUBSCRIPTION BOTTOM BANNER
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

            // Only the monthly flag decides here. When it is set the banner is hidden; otherwise
            // the banner is loaded. The inner checks run only when the banner is already hidden.
            if( getSubscribeItemValueFromPref( SubsActivity.monthlyId) ) {
                mBottomBanner.setVisibility(View.GONE);

                    if( getSubscribeItemValueFromPref( SubsActivity.biyearlyId) ) {
                        mBottomBanner.setVisibility(View.GONE);

                            if( getSubscribeItemValueFromPref( SubsActivity.yearlyId) ) {
                                mBottomBanner.setVisibility(View.GONE);
                            }
                    }
            }
            else {
                setUpBottomBanner();
            }

        //////
        ImageView circulo = (ImageView) findViewById(R.id.continuar);
        // Clears both flags before building the new timer; otherwise its first tick would see
        // isPaused and cancel it at once. onStart also triggers this button through performClick
        // to resume after the app returns to the foreground.
        circulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Resume timer

                long startTime = timeRemaining;
                // Cancelling the old timer first keeps two timers from writing to the label and
                // the bar at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same scale as the first run, so the bar carries on where it
                            // stopped. For example, 17500 ms left with a duration of 35 gives
                            // 17500 / 350 = 50, which is half of the 100 shown at the start.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        MainActivity13.this.onCountdownFinish();
                    }
                }.start();


                boolean a1 = sharedPref.getBoolean(SWITCH2, true);
                if (a1){
                    String msg_next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg_next);
                }

            }
        });
        ////
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag. The timer notices it on its next tick and cancels itself, leaving
        // timeRemaining at the last value shown.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean a1 = sharedPref.getBoolean(SWITCH2, true);
                if (a1){
                    String msg_next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg_next);
                }
                isPaused = true;
            }
        });
        ////Boton ANTERIOR EJERCICIO - PAUSA ANTES META
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the pause screen before this exercise and announces this exercise's name.
        // Setting both flags stops the timer, and finish removes this screen from the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                boolean a1 = sharedPref.getBoolean(SWITCH2, true);
                if (a1){
                    String msg = getResources().getString(R.string.pausa);
                    String ejercicioNameB=ejercicioName;
                    ttsManager.initQueue(msg+ejercicioNameB);
                }
                Intent viewInfo = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(viewInfo);
                // Zero resource ids turn off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });
        ////Boton SIGUIENTE EJERCICIO - PAUSA ENTRE EJERCICIOS
        ImageView right = (ImageView) findViewById(R.id.right);
        // Does the same as a finished countdown, minus the progress reset and the whistle: it
        // announces ejercicioNext and opens Pause_14.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                boolean a1 = sharedPref.getBoolean(SWITCH2, true);
                if (a1){
                    String msg = getResources().getString(R.string.pausa);
                    String ejercicioNameB=ejercicioNext;
                    ttsManager.initQueue(msg+ejercicioNameB);
                }
                Intent viewInfo = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(viewInfo);
                overridePendingTransition(0, 0);
                MainActivity13.this.finish();
            }
        });
        ////
        ImageView buttonX= (ImageView) findViewById(R.id.buttonClose);
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog is enough to show it; the reference is not used
                // afterwards.
                DialogCerrarRutina cerrar_rutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ////
        ImageView share= (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store listing as plain text through the system chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        /////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before onCreate returns, so the click listeners above, which call ttsManager,
        // cannot run while it is still null.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        // 35 s × 1000 = 35000 ms. The first tick shows 34 in the label, because of the integer
        // division by 1000, and the bar shows 100.
        long startTime = duration*1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // Reached only if no flag cancelled the timer before it ran out.
                MainActivity13.this.onCountdownFinish();
            }
        }.start();


        // INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId( getResources().getString(R.string.interstitial_ad_unit_id) );

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Continue the action.
                MainActivity13.this.requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only a timer that is actually running. For example, leaving the app with 20 s
        // left arms resumeOnStart, and coming back resumes from about 20000 ms; a timer the user
        // had already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call the superclass, so Back opens the close-routine dialog instead of leaving the
     * screen.
     */
    public void onBackPressed(){
        DialogCerrarRutina cerrar_rutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of a full countdown: it empties the bar, plays the whistle if SWITCH1 is on,
     * announces the next exercise if SWITCH2 is on, then replaces this screen with Pause_14.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        boolean soundOn = sharedPref.getBoolean(SWITCH1, true);
        if (soundOn){
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean a1 = sharedPref.getBoolean(SWITCH2, true);
        if (a1){
            String msg = getResources().getString(R.string.pausa);
            String ejercicioNameB=ejercicioNext;
            ttsManager.initQueue(msg+ejercicioNameB);
        }
        startActivity(new Intent(this, Pause_14.class));
        overridePendingTransition(0,0);
        this.finish();
    }

    /**
     * Loads the bottom banner. It is called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

        AdRequest.Builder builder = new AdRequest.Builder(); // Create ad request.
        builder=builder.addTestDevice(DEVICE_ID);  // to show test ads
        AdRequest adRequest = builder.build();
        mBottomBanner.loadAd(adRequest); // Start loading the ad in the background.

        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdClosed() {
            }
        });
    }




    @Override
    public void onResume() {
        super.onResume();

        // The null checks guard the ad calls in case the layout lookup in onCreate returned no
        // view.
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
     * Loads a new interstitial ad. It is called once in onCreate and again after each ad is
     * closed.
     */
    private void requestNewInterstitial() {

        AdRequest.Builder builder = new AdRequest.Builder(); // Create ad request.
        builder=builder.addTestDevice(DEVICE_ID);  // to show test ads
        AdRequest adRequest = builder.build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Shows the close-routine dialog as soon as it is constructed. Its exit button leaves the
     * routine, while its close and continue buttons only dismiss it. The countdown stays paused,
     * because every caller has already set isPaused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside the dialog dismisses it, just like the close icon.
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Opens the routine's start screen, shows an interstitial if the monthly flag
                    // is false, then cancels the timer and finishes this screen.
                    Intent viewInfo = new Intent(getApplicationContext(), ClaseB_16Activity.class);
                    startActivity(viewInfo);
                    // At Interstitial On/Off depends On-Subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The timer is cancelled after the next screen is started, then the dialog is
                    // dismissed and this activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dialog.dismiss();;
                }
            });
            dialog.show();
        }
    }

}
