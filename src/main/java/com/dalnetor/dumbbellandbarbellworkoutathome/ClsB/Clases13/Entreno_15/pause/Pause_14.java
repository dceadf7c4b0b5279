/*
 * Runs a 60-second countdown before the next exercise, showing its title, animated GIF, a rotated
 * progress bar and the remaining seconds, then opens MainActivity14 and clears the task when the
 * count ends. The info, pause, share and close controls and the back button all stop the GIF and
 * set isPaused, and the running CountDownTimer cancels itself on its next tick. The continue
 * control builds a new timer from the last saved timeRemaining, and onStop and onStart pause and
 * later resume through that same click. The left and right arrows set isCanceled and jump straight
 * to MainActivity13 or MainActivity14. Subscription flags stored in PREF_FILE decide whether the
 * bottom banner and the exit interstitial are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Opens PREF_FILE with mode 0 (private) on every call, so the subscription flags come from a
     * different store than the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
        return edit;
    }
    /**
     * Returns false for any id that was never stored, so a user with no saved subscription is
     * treated as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String _subscribeId){
        return getPreferenceObject().getBoolean(_subscribeId, false);
    }
    /**
     * commit writes synchronously on the calling thread before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String _subscribeId,boolean _value){
        getPreferenceEditObject().putBoolean(_subscribeId, _value).commit();
    }


    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (spoken cue) switches, both
     * read with a default of true.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Countdown length in seconds; it is also the divisor base that scales milliseconds into
     * progress-bar units.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; each timer checks it on its next tick and
     * cancels itself rather than being cancelled here.
     */
    private boolean isPaused = false;
    /**
     * Set only by the arrow buttons and the exit dialog, so the resume logic in onStop does not
     * restart a countdown the user has abandoned.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;

    /**
     * Last millisUntilFinished seen by a running tick; the continue control restarts from this
     * value, so the count resumes at most about 100 ms later than where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Raised by onStop when it interrupts a running countdown, and consumed once by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Title spoken when the left arrow goes back to MainActivity13.
     */
    String ejercicio0Name;
    String ejercicioName;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        
        //MainActivity13
        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        //MainActivity14
        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        // Asset file name read below and also passed to the detail screen.
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo ="eYD9KZj9yP8";

        textView = findViewById(R.id.titulo);
        textView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the GIF view; on an IOException the
        // view just stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageNumero = findViewById(R.id.ejer14);
        imageNumero.setImageResource(R.drawable.ic_ejercicios);
        imageNumero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEjer = findViewById(R.id.image);
        imageEjer.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the countdown from expiring and
                // navigating away while that screen is on top.
                isPaused = true;

                Intent myIntent = new Intent(Pause_14.this, DetailActCls.class);

                myIntent.putExtra("titulo",titu);
                myIntent.putExtra("desc",des);
                myIntent.putExtra("gif",g);
                myIntent.putExtra("video",v);
                startActivity(myIntent);

            }
        });

        //ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested checks leave that
        // result unchanged; only when it is false is a banner ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView Tn = findViewById(R.id.textPausa);
        Tn.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms; the product is computed in int and then widened to long.
        long millisInFuture = duration * 1000;

        //info
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_14.this);

            }
        });

        // Ticks every 100 ms; a paused or cancelled tick stops this timer, and a later resume
        // replaces it with a new one.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Scales milliseconds to 0–100, for example 30000 / (60 * 10) = 50 and 60000 /
                    // 600 = 100, while the label shows whole seconds, 59999 ms giving 59.
                    int _progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(_progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancels from inside the tick, which stops both onTick and onFinish, so a
                    // paused screen never navigates on its own.
                    cancel();
                }
            }
            // Plays the whistle and speaks the next exercise title if those switches are on, then
            // opens MainActivity14.
            public void onFinish() {

                if (sharedPref.getBoolean("pito",true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz",true)) {

                    String son = ejercicioName;

                    ttsManager.initQueue(son);

                }

                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_14.this, MainActivity14.class);

                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the task,
                // leaving MainActivity14 as the only screen in the workout flow.
                finishAffinity();

            }

        }.start();

        ImageView Close = findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first and the countdown halted after; both happen within
                // this click, before any further tick.
                new DialogCerrarRutina(Pause_14.this);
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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resuming announces the spoken resume cue, then restarts the GIF and clears both
                // flags so the new timer's ticks take effect.
                if (sharedPref.getBoolean("voz", true)) {

                    int sonidoSn = R.string.sn_weiter;
                    String sonSn = getResources().getString(sonidoSn);
                    ttsManager.initQueue(sonSn);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Builds the resumed timer from the saved remainder; if no tick has run yet this
                // is 0, and the new timer finishes almost at once.
                final long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any old timer first, so two timers never update the label and
                    // progress bar together.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int _progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(_progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String son = ejercicioName;
                            ttsManager.initQueue(son);
                        }

                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Only sets the flag; the running timer stops on its next tick, within about 100 ms.
        ImageView pausa2 = findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    int sonidoSn = R.string.sn_pause;
                    String sonSn = getResources().getString(sonidoSn);
                    ttsManager.initQueue(sonSn);

                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the current timer and keeps onStop from marking the
                // countdown for resume while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String son = ejercicio0Name;
                    ttsManager.initQueue(son);

                }

                Intent myIntent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike the timeout path, which calls finishAffinity, this closes only this
                // activity and leaves the earlier screens in the back stack.
                finish(); //finish de esta activity

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String son = ejercicioName;
                    ttsManager.initQueue(son);

                }

                Intent myIntent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish(); //finish de esta activity

            }
        });

        // Interstitial ad, reloaded after each close
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/string.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so one is ready again the
        // next time the routine is exited.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog is used.
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF on every return to the foreground, even while the countdown is still
     * paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue click, which rebuilds the timer from timeRemaining and, with
            // voice on, also speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused by hand stays paused
        // after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    // para el back button
    @Override
    public void onBackPressed() {
        // Handle the back button

        new DialogCerrarRutina(Pause_14.this);
        // Back does not leave at once; it opens the same exit dialog as the close control and
        // halts the countdown while the dialog is up.
        gifImageView.stopAnimation();
        isPaused = true;

    }
    // Request new interstitial ad
    private void requestNewInterstitial() {

        // Builds a request that includes DEVICE_ID as a registered test device and starts loading
        // into the single shared interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    // set up bootom banner
    private void setUpBottomBanner(){
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Same test-device id as the interstitial request.
        adRequestBuilder.addTestDevice(DEVICE_ID);
        // Start loading the ad.
        mBottomBanner.loadAd(adRequestBuilder.build());

        // Set the adListener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
    // dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating the object is all that
         * callers need; no reference is kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it like the close icon, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the dialog
            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }

            });

            // if button is clicked, go to Clase13ActivityEntreno15
            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Opens the routine's list screen, then dismisses the dialog and finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));

                    //ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // This nested check reads the flag but ignores the result; only the
                        // monthly flag decides whether the interstitial is shown.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown abandoned so onStop, which runs as this activity closes,
                    // does not set it up for resume.
                    isCanceled = true;

                    dialog.dismiss();
                    // finish runs after the list screen has been started, so the user lands on
                    // that screen and not on earlier workout screens.
                    finish();
                }

            });

            // if button is clicked, close the dialog and stay in the routine
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Continue only closes the dialog; the countdown stays paused until the
                    // on-screen continue control is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }
    // lifecycle events for adview
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check guards calls made before
        // onCreate has looked the banner up.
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
