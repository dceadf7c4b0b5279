/*
 * Runs one timed exercise of a workout. It shows the exercise title and an animated GIF read from
 * assets, then counts down 35 seconds on a text view and a rotated progress bar. When the count
 * ends, or on the right arrow, it opens Pause_10; the left arrow opens Pause_9. Pausing only sets
 * flags, and the next tick cancels the timer; the continue button later builds a fresh timer from
 * timeRemaining. onStop and onStart pause and resume through resumeOnStart. The banner, the exit
 * interstitial and the spoken and whistle cues depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

 public class MainActivity9 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //test
    private AdView mBottomBanner;


    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds. Tick handlers divide milliseconds by duration * 10 to get
     * a 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise (pause, info, help, close, share, back).
     * Each tick checks it and cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, through an arrow or the exit dialog. Together with
     * isPaused, it stops ticks and keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown. The continue button restarts the count
     * from this value rather than from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running count. The next onStart then resumes it once and
     * clears the flag.
     */
    private boolean resumeOnStart = false;

     /**
      * Data for the current exercise, fixed in onCreate and passed to the detail screen.
      * ejercicioNext is the name announced when advancing.
      */
     String ejercicioName;
     String ejercicioDesc;
     String ejercicioGif;
     String ejercicioVideo;

     String ejercicioNext;


     /**
      * Mode 0 is private mode. This file is separate from the default preferences that hold the
      * "voz" and "pito" sound settings.
      */
     private SharedPreferences getPreferenceObject() {
         return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
     }

     private SharedPreferences.Editor getPreferenceEditObject() {

         SharedPreferences pref = getApplicationContext().getSharedPreferences(
                 PREF_FILE, 0);

         return pref.edit();

     }

     /**
      * Returns false when the key has never been stored, so a missing subscription counts as not
      * subscribed.
      */
     public boolean getSubscribeItemValueFromPref(String count) {

         return getPreferenceObject().getBoolean(count, false);

     }

     /**
      * commit() writes synchronously, so the value is on disk when the call returns.
      */
     public void saveSubscribeItemValueToPref(String key, boolean value) {

         getPreferenceEditObject().putBoolean(key, value).commit();

     }

     public static final String PREF_FILE = "MyPrfDB";

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

         ejercicioName = getResources().getString(R.string.barra_m7_7);
         ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
         ejercicioGif = "barra_m7_7.gif";
         ejercicioVideo = "0PuG0p5MXMs";

         ejercicioNext = getResources().getString(R.string.barra_m7_14);

         {
             ImageView imageView = findViewById(R.id.image);
             imageView.setImageResource(R.drawable.clases_b_09);
             TextView textView = findViewById(R.id.titulo);
             textView.setText(ejercicioName);

             gifImageView = findViewById(R.id.gifImageView);
             // If the asset cannot be read, the exception is swallowed and the screen carries on
             // without an animation.
             try {
                 byte[] bytes;
                 bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                 gifImageView.setBytes(bytes);
                 gifImageView.startAnimation();
             } catch (IOException ex) {
             }
         }

         // Final copies so the anonymous click listener below can capture them.
         final String titu = ejercicioName;
         final String des = ejercicioDesc;
         final String gif = ejercicioGif;
         final String video = ejercicioVideo;

         ImageView img = findViewById(R.id.ejer9);
         img.setImageResource(R.drawable.ic_tool_8);

         LinearLayout info = findViewById(R.id.info);

         info.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View v) {

                 // Pausing before opening the details keeps the count from running in the
                 // background. isPaused is already true when onStop runs, so no automatic resume
                 // happens: the user must press continue.
                 gifImageView.stopAnimation();
                 isPaused = true;

                 Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                 intent.putExtra("titulo",titu);
                 intent.putExtra("desc",des);
                 intent.putExtra("gif",gif);
                 intent.putExtra("video",video);
                 startActivity(intent);

             }
         });

         sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

         // Fixed duration of 35 seconds. The first timer therefore runs 35 × 1000 = 35000 ms.
         String sTime = "35";
         duration = Integer.parseInt(sTime);

         ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
         buttonInfoClases.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View arg0) {

                 gifImageView.stopAnimation();
                 isPaused = true;

                 new DialogInfoClase9Entreno4(MainActivity9.this);


             }
         });

         mBottomBanner = findViewById(R.id.av_bottom_banner);

         // Only the monthlyId flag decides anything here. The nested checks can only hide a banner
         // that is already hidden, and every other case loads the banner.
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

         ImageView continuar = findViewById(R.id.continuar);
         continuar.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View arg0) {

                 // Resumes from timeRemaining. Any existing timer is cancelled first, so two
                 // timers never both update the views and the shared state.
                 gifImageView.startAnimation();
                 isPaused = false;
                 isCanceled = false;
                 long timertime = timeRemaining;

                 if (countDownTimer != null) {
                     countDownTimer.cancel();
                 }
                 countDownTimer = new CountDownTimer(timertime, 100) {
                     @Override public void onTick(long millisUntilFinished) {

                         if (!isPaused && !isCanceled) {
                             textView.setText(String.valueOf(millisUntilFinished / 1000));
                             // Example: with 17500 ms left and a 35 s duration, 17500 / 350 = 50,
                             // so the bar shows half.
                             int progress = (int) (millisUntilFinished / (duration * 10));
                             progressBar.setProgress(progress);
                             timeRemaining = millisUntilFinished;
                         } else {
                             // A tick after a pause or cancel stops this timer. timeRemaining
                             // keeps the value from the last tick that was shown.
                             cancel();

                         }

                     }

                     @Override public void onFinish() {
                         onCountdownFinish();
                     }
                 }.start();

                 // ttsManager is created later in onCreate. Clicks only arrive after onCreate
                 // returns, so it is set by then.
                 if (sharedPref.getBoolean("voz", true)) {
                     String speech = getResources().getString(R.string.sn_weiter);
                     ttsManager.initQueue(speech);
                 }
             }
         });

         ImageView pausa = findViewById(R.id.pausa);
         pausa.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View arg0) {

                 gifImageView.stopAnimation();

                 if (sharedPref.getBoolean("voz", true)) {
                     String speech = getResources().getString(R.string.sn_pause);
                     ttsManager.initQueue(speech);
                 }
                 isPaused = true;
             }
         });

         ImageView left = findViewById(R.id.left);
         left.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View arg0) {

                 // Setting both flags stops the timer at its next tick and keeps onStop from
                 // scheduling a resume. The announcement names the current exercise before going
                 // back to Pause_9.
                 isPaused = true;
                 isCanceled = true;

                 if (sharedPref.getBoolean("voz", true)) {
                     String speech = getResources().getString(R.string.pausa);
                     String next = ejercicioName;
                     ttsManager.initQueue(speech + next);
                 }

                 Intent mainIntent = new Intent(MainActivity9.this,
                         Pause_9.class);


                 MainActivity9.this.startActivity(mainIntent);

                 // A transition of 0, 0 swaps screens without animation. finish() then removes
                 // this exercise from the back stack.
                 overridePendingTransition(0, 0);

                 finish();

             }
         });

         ImageView right = findViewById(R.id.right);
         right.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View arg0) {

                 // Same exit sequence as the left arrow, but it announces ejercicioNext and opens
                 // Pause_10, matching what happens when the count ends.
                 isPaused = true;
                 isCanceled = true;

                 if (sharedPref.getBoolean("voz", true)) {
                     String speech = getResources().getString(R.string.pausa);
                     String next = ejercicioNext;
                     ttsManager.initQueue(speech + next);
                 }

                 Intent mainIntent = new Intent(MainActivity9.this,
                         Pause_10.class);


                 MainActivity9.this.startActivity(mainIntent);

                 overridePendingTransition(0, 0);

                 finish();

             }
         });

         ImageView buttonClose = findViewById(R.id.buttonClose);
         buttonClose.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View arg0) {

                 // Shows the confirmation dialog and pauses. Dismissing the dialog does not
                 // restart the timer.
                 new MainActivity9.DialogCerrarRutina(MainActivity9.this);

                 gifImageView.stopAnimation();
                 isPaused = true;

             }
         });

         ImageView share = findViewById(R.id.buttonShare);

         share.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View sharev) {

                 gifImageView.stopAnimation();
                 isPaused = true;

                 Intent sendIntent = new Intent();
                 sendIntent.setAction(Intent.ACTION_SEND);
                 sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                 sendIntent.setType("text/plain");
                 startActivity(Intent.createChooser(sendIntent, "Share with"));
             }
         });

         progressBar = findViewById(R.id.progressBar);
         // The bar is rotated 180 degrees, so as progress falls from 100 to 0 it drains from the
         // opposite side.
         progressBar.setRotation(180);

         textView = findViewById(R.id.timer);

         // The TTS engine is created only here. The speech calls in the click handlers and
         // onCountdownFinish rely on it being set.
         ttsManager = new TTSManager();
         ttsManager.init(MainActivity9.this);

         // Integer milliseconds, widened to long: 35 × 1000 = 35000.
         long timertime = duration * 1000;

         countDownTimer = new CountDownTimer(timertime, 100) {

             @Override public void onTick(long millisUntilFinished) {

                 if (!isPaused && !isCanceled) {
                     textView.setText(String.valueOf(millisUntilFinished / 1000));
                     int progress = (int) (millisUntilFinished / (duration * 10));
                     progressBar.setProgress(progress);
                     timeRemaining = millisUntilFinished;
                 } else {
                     cancel();
                 }

             }

             @Override public void onFinish() {
                 onCountdownFinish();
             }
         }.start();

         // The interstitial is requested up front so it can be shown when the user exits. Closing
         // it requests the next one.
         mInterstitialAd = new InterstitialAd(getApplicationContext());
         String idadd = getResources().getString(R.string.interstitial_ad_unit_id);
         mInterstitialAd.setAdUnitId(idadd);
         mInterstitialAd.isLoaded();

         mInterstitialAd.setAdListener(new AdListener() {
             /**
              * Called when the ad is closed.
              */
             @Override public void onAdClosed() {
                 // Load the next interstitial.
                 requestNewInterstitial();
             }
         });

         requestNewInterstitial();


     }

     /**
      * Resumes by simulating a click on the continue button, so a resumed count also restarts the
      * GIF and plays the spoken "continue" cue.
      */
     @Override protected void onStart() {
         super.onStart();
         gifImageView.startAnimation();
         if (resumeOnStart) {
             resumeOnStart = false;
             findViewById(R.id.continuar).performClick();
         }
     }

     /**
      * Only a count that is still running gets paused and marked for resume. Already paused or
      * cancelled states are left untouched.
      */
     @Override protected void onStop() {
         super.onStop();
         if (!isPaused && !isCanceled) {
             resumeOnStart = true;
             isPaused = true;
             countDownTimer.cancel();
         }
         gifImageView.stopAnimation();
     }

     /**
      * Back does not leave the screen directly. It opens the exit confirmation and pauses the
      * count.
      */
     @Override
     public void onBackPressed() {

         new MainActivity9.DialogCerrarRutina(MainActivity9.this);

         gifImageView.stopAnimation();
         isPaused = true;
     }

     /**
      * Runs from onFinish of whichever timer ends. The whistle depends on "pito" (default true)
      * and the announcement of the next exercise on "voz". It then replaces this screen with
      * Pause_10.
      */
     private void onCountdownFinish() {

         progressBar.setProgress(0);

         if (sharedPref.getBoolean("pito", true)) {
             SoundPool.playWhistle(getApplicationContext());
         }

         if (sharedPref.getBoolean("voz", true)) {
             String speech = getResources().getString(R.string.pausa);
             String next = ejercicioNext;
             ttsManager.initQueue(speech + next);
         }

         Intent intent = new Intent(MainActivity9.this, Pause_10.class);
         startActivity(intent);

         overridePendingTransition(0, 0);

         finish();

     }

     /**
      * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
      * banner. The listener callbacks do nothing.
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

     /**
      * Banner lifecycle calls are forwarded only when the view was found. The view is looked up in
      * onCreate whether or not it is loaded.
      */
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
      * Each load builds a new request. It is called once from onCreate and again from onAdClosed,
      * so a fresh ad is pending after each display.
      */
     private void requestNewInterstitial() {

         AdRequest adRequest = new AdRequest.Builder()
                 .addTestDevice(DEVICE_ID)
                 .build();

         mInterstitialAd.loadAd(adRequest);
     }

     /**
      * The dialog is built and shown inside the constructor, and callers do not keep the object.
      * Its buttons act on the enclosing activity's state and methods.
      */
     private class DialogCerrarRutina {
         private DialogCerrarRutina(Context context) {

             final Dialog dialog = new Dialog(context);
             dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             dialog.setCancelable(true);
             dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
             dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

             ImageView buttonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
             Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
             Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

             buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     dialog.dismiss();
                 }
             });

             // Leaving opens the workout's list screen. If the monthly flag is false it shows the
             // interstitial, then marks the exercise cancelled and closes this screen.
             buttonSalir.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                     startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno8.class));

                     if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                         if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                             getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                         }
                     } else {
                         mInterstitialAd.show();
                     }
                     isCanceled = true;
                     dialog.dismiss();
                     finish();
                 }
             });

             // Only closes the dialog. isPaused stays true, so the user must still press the
             // continue control to resume the count.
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
