/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, and counts 35 seconds down on a text view and a progress bar, with optional speech and
 * whistle cues. When the count ends it moves to Pause_8; the side arrows jump to Pause_7 or
 * Pause_8. The flags isPaused and isCanceled, the field timeRemaining and the field resumeOnStart
 * are shared by the timers, the buttons and the lifecycle callbacks to stop and resume the count.
 * Banner and interstitial ads load only when none of the three subscription keys is set in the
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

 /**
  * Passed to addTestDevice in both ad requests built below.
  */
 public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

 //Preferences
 public static final String PREF_FILE = "MyPrfDB";

 /**
  * Reads a subscription flag from the PREF_FILE store. A missing key yields false, so a user with
  * no saved flag counts as unsubscribed and gets ads.
  */
 public boolean getSubscribeItemValueFromPref(String key) {

  SharedPreferences preferences = getPreferenceObject();

  return preferences.getBoolean(key, false);  // initially false because we want to show Ads to non-subscribers

 }

 /**
  * Mode 0 is Context.MODE_PRIVATE; the same file backs both the read and write helpers.
  */
 private SharedPreferences getPreferenceObject() {
  return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
 }

 private SharedPreferences.Editor getPreferenceEditObject() {
  SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
  return pref.edit();
 }

 /**
  * commit() writes synchronously, so the flag is on disk before this returns.
  */
 public void saveSubscribeItemValueToPref(String key, boolean value) {

  SharedPreferences.Editor editor = getPreferenceEditObject();
  editor.putBoolean(key, value).commit();
 }

 //Progress
 private ProgressBar progressBar;
 private TextView textView;

 private SharedPreferences sharedPref;
 private TTSManager ttsManager = null;

 private GifImageView gifImageView;
 /**
  * isPaused is raised by every control that halts the count. Neither it nor isCanceled stops a
  * timer at once: the next onTick sees the flag and cancels itself.
  */
 private boolean isPaused = false;
 private boolean isCanceled = false;
 /**
  * Updated on each running tick, so a resumed timer restarts from the last value seen, which can
  * be up to one 100 ms tick late.
  */
 private long timeRemaining = 0;
 private CountDownTimer countDownTimer;
 /**
  * Set only by onStop when it interrupts a running count, so that onStart resumes just that case.
  */
 private boolean resumeOnStart = false;
 /**
  * In seconds; it scales both the initial timer length and the progress percentage.
  */
 private int duration;

 //ADS
 private AdView mBottomBanner;
 private InterstitialAd mInterstitialAd;

 //Variabels
 String ejercicioName;
 String ejercicioDesc;
 String ejercicioGif;
 String ejercicioVideo;
 String ejercicioNext;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  //Fijar pantalla vertical
  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

  setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

  //Texto abajo
  ejercicioName = getResources().getString(R.string.man_m3_5);
  ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
  // Asset file name read into the GIF view below; the video id is only passed on to the detail
  // screen.
  ejercicioGif ="man_m3_5.gif";
  ejercicioVideo ="i4hJLPsjNgU";
  // Uses the same string resource as ejercicioName, so the pre-step and post-step spoken cues name
  // the same exercise.
  ejercicioNext = getResources().getString(R.string.man_m3_5);

  //Nombre ejercicio
  ImageView photoImageView = findViewById(R.id.image);
  photoImageView.setImageResource(R.drawable.clases_b_09);

  TextView Titulo = findViewById(R.id.titulo);
  Titulo.setText(ejercicioName);

  //Adjuntar GIF
  gifImageView = findViewById(R.id.gifImageView);
  try {
   // If the asset cannot be read, the IOException is swallowed: the GIF stays blank and the screen
   // still builds.
   byte[] gifytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
   gifImageView.setBytes(gifytes);
   gifImageView.startAnimation();
  } catch (IOException ignored) {
  }

  //Abrir pantalla info del ejercicio
  final String titulo = ejercicioName;
  final String desc = ejercicioDesc;
  final String gif = ejercicioGif;
  final String video = ejercicioVideo;

  ImageView NextImage = findViewById(R.id.ejer7);
  NextImage.setImageResource(R.drawable.ic_tool_8);

  LinearLayout buttonInfo = findViewById(R.id.info);
  // Freezes the GIF and raises isPaused so the running timer cancels on its next tick, then opens
  // the detail screen with the four captured values.
  buttonInfo.setOnClickListener(view -> {
   gifImageView.stopAnimation();
   isPaused = true;
   Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
   intent.putExtra("titulo", titulo);
   intent.putExtra("desc", desc);
   intent.putExtra("gif", gif);
   intent.putExtra("video", video);
   MainActivity7.this.startActivity(intent);
  });

  // Config Preference
  sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

  // Get Time Duration
  String data = "35";
  // "35" parses to 35, so the first timer runs 35 × 1000 = 35000 ms.
  duration =  Integer.parseInt(data);

  ImageView buttonDialog = findViewById(R.id.buttonInfoClases);
  // Stops the GIF and the count before building the info dialog.
  buttonDialog.setOnClickListener(v -> {
   gifImageView.stopAnimation();
   isPaused = true;
   DialogInfoClase9Entreno3 cdd = new DialogInfoClase9Entreno3(MainActivity7.this);
  });

  // Banner
  mBottomBanner = findViewById(R.id.av_bottom_banner);
  // Any one of the three subscription keys hides the banner; otherwise it is loaded.
  if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)||getSubscribeItemValueFromPref(SubsActivity.biyearlyId)||getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
   // Remove BottomBanner
   mBottomBanner.setVisibility(View.GONE);
  } else { setUpBottomBanner(); }

  ImageView buttonStart = findViewById(R.id.continuar);

  // Resumes from timeRemaining by cancelling any existing timer and starting a new one. Clearing
  // both flags first is required, or the new timer would cancel on its first tick.
  buttonStart.setOnClickListener(v -> {
   gifImageView.startAnimation();
   isPaused = false;
   isCanceled = false;

   // Resume from the remaining time
   if (countDownTimer != null) {
    countDownTimer.cancel();
   }
   countDownTimer = new CountDownTimer(timeRemaining, 100) {

    public void onTick(long millisUntilFinished) {
     if (!isPaused && !isCanceled) {
      textView.setText(String.valueOf((millisUntilFinished / 1000)));

      // Set ProgressBar Percentage
      int percentage = (int) ((millisUntilFinished) / (duration * 10));
      // With duration 35, 35000 ms gives 35000 / 350 = 100 and 17500 ms gives 50, so the full
      // length maps to 100 and the bar empties to 0. The text above floors to whole seconds, so
      // 34999 ms shows 34.
      progressBar.setProgress(percentage);
      timeRemaining = millisUntilFinished;
     } else {
      cancel();
     }
    }

    public void onFinish() {
     // Sonido al final
     onCountdownFinish();
    }

   }.start();

   // Speech is on unless the "voz" key in the default preferences is false; that store is separate
   // from PREF_FILE.
   if (sharedPref.getBoolean("voz", true)) {
    String TEXT = getResources().getString(R.string.sn_weiter);
    ttsManager.initQueue(TEXT);
   }

  });

  ImageView buttonPause = findViewById(R.id.pausa);
  // Only stops the GIF and raises isPaused; the timer keeps its last timeRemaining and cancels
  // itself on the next tick.
  buttonPause.setOnClickListener(v -> {
   gifImageView.stopAnimation();
   // Voz Speech Text
   if (sharedPref.getBoolean("voz", true)) {
    String TEXT = getResources().getString(R.string.sn_pause);
    ttsManager.initQueue(TEXT);
   }
   isPaused = true;
  });

  ImageView buttonPrev = findViewById(R.id.left);
  // Sets both flags so the timer can't reach onFinish and navigate as well. Then it opens Pause_7
  // with no animation and finishes.
  buttonPrev.setOnClickListener(v -> {
   isPaused = true;
   isCanceled = true;

   // Voz Speech Text
   if (sharedPref.getBoolean("voz", true)) {
    String TEXT = getResources().getString(R.string.pausa);
    ttsManager.initQueue(TEXT + ejercicioName);
   }

   Intent prevIntent = new Intent(MainActivity7.this, Pause_7.class);
   MainActivity7.this.startActivity(prevIntent);
   overridePendingTransition(0, 0);
   finish();
  });

  ImageView buttonNext = findViewById(R.id.right);
    // Same stop sequence as the previous arrow, but it goes to Pause_8, the same target the
    // countdown reaches on finishing.
    buttonNext.setOnClickListener(v -> {
     isPaused = true;
     isCanceled = true;

     // Voz Speech Text
     if (sharedPref.getBoolean("voz", true)) {
      String TEXT = getResources().getString(R.string.pausa);
      ttsManager.initQueue(TEXT + ejercicioNext);
     }

     Intent prevIntent = new Intent(MainActivity7.this, Pause_8.class);
     MainActivity7.this.startActivity(prevIntent);
     overridePendingTransition(0, 0);
     finish();

    });

  ImageView buttonBack = findViewById(R.id.buttonClose);
  // Builds and shows the exit dialog, pausing the GIF and the count while it is open.
  buttonBack.setOnClickListener(v -> {
   DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity7.this);
   gifImageView.stopAnimation();
   isPaused = true;
  });

  ImageView buttonShare = findViewById(R.id.buttonShare);
  // Pauses the count and offers a plain-text store link through the system chooser.
  buttonShare.setOnClickListener(v -> {
   gifImageView.stopAnimation();
   isPaused = true;
   Intent share = new Intent(android.content.Intent.ACTION_SEND);
   share.setType("text/plain");
   share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
   startActivity(Intent.createChooser(share, "Share with"));
  });

  progressBar = findViewById(R.id.progressBar); // initiate the progress bar
  // Flipped 180 degrees so the bar drains in the opposite direction to its default fill.
  progressBar.setRotation(180);
  textView = findViewById(R.id.timer);

  //TTS Voz agradable y natural
  ttsManager = new TTSManager();
  // TTS must be ready before any listener or onCountdownFinish calls initQueue; listeners only
  // fire after onCreate returns.
  ttsManager.init(this);

  // Created after progressBar and textView are assigned, because onTick writes to both. It starts
  // at once, so the exercise begins without pressing start.
  countDownTimer = new CountDownTimer((duration * 1000), 100) {

   public void onTick(long millisUntilFinished) {
    if (!isPaused && !isCanceled) {
     textView.setText(String.valueOf((millisUntilFinished / 1000)));

     // Set ProgressBar Percentage
     int percentage = (int) ((millisUntilFinished) / (duration * 10));
     progressBar.setProgress(percentage);
     timeRemaining = millisUntilFinished;
    } else {
     cancel();
    }
   }

   public void onFinish() {
    // Sonido al final
    onCountdownFinish();
   }
  }.start();

  // AdMob Interstitial (Full Screen)
  mInterstitialAd = new InterstitialAd(getApplicationContext());
  mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
  mInterstitialAd.isLoaded();
  // Each closed interstitial triggers a new load, so the next exit can show a fresh ad.
  mInterstitialAd.setAdListener(new AdListener() {

   @Override
   public void onAdClosed() {
    requestNewInterstitial();
   }
  });

  requestNewInterstitial();
 }

 @Override
 protected void onStart() {
  super.onStart();
  // Restarts the GIF paused in onStop, and resumes a countdown that onStop paused.
  gifImageView.startAnimation();
  // Also runs right after onCreate, when resumeOnStart is still false, so only the GIF restarts
  // then. The performClick reuses the start button's resume path.
  if (resumeOnStart) {
      resumeOnStart = false;
      findViewById(R.id.continuar).performClick();
  }
 }

 @Override
 protected void onStop() {
  super.onStop();
  // Only a running count is paused here and marked for resume; a count the user paused stays
  // paused after returning.
  if (!isPaused && !isCanceled) {
      resumeOnStart = true;
      isPaused = true;
      countDownTimer.cancel();
  }
  gifImageView.stopAnimation();
 }

 @Override
 public void onBackPressed() {
  // Back does not leave directly; it opens the same exit dialog as the close button.
  DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity7.this);
  gifImageView.stopAnimation();
  isPaused = true;
 }

 /**
  * The constructor builds, wires and shows the dialog; the object itself holds no state. The close
  * icon and the continue button only dismiss it, leaving isPaused true, so the user must press
  * start to resume.
  */
 private class DialogCerrarRutina {
  private DialogCerrarRutina(Context mContext) {
   final Dialog dialog = new Dialog(mContext);
   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   dialog.setCancelable(true); // click Outside o atras android To Close
   dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
   dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

   ImageView buttonCancel = dialog.findViewById(R.id.buttonCerrar);
   Button buttonClose = dialog.findViewById(R.id.buttonSalir);
   Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

   buttonCancel.setOnClickListener(v -> dialog.dismiss());

   buttonClose.setOnClickListener(v -> {
    // Starts the class list and finishes this activity; isCanceled stops the countdown so it
    // cannot navigate on its own.
    final Intent mainIntent = new Intent(getApplicationContext(), Clase13ActivityEntreno10.class);
    MainActivity7.this.startActivity(mainIntent);
    // AdMob Interstitial
    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)||getSubscribeItemValueFromPref(SubsActivity.biyearlyId)||getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
    } else{
     // Shown only to unsubscribed users, after the class list activity is started.
     mInterstitialAd.show();
    }
    isCanceled = true;
    dialog.dismiss();
    finish();
   });

   buttonContinue.setOnClickListener(v -> dialog.dismiss());
   dialog.show();

  }
 }

 /**
  * Reached only when a timer runs out without being cancelled. It empties the bar, plays the
  * whistle unless "pito" is false, and announces the next exercise. It then opens Pause_8 and
  * finishes this screen.
  */
 private void onCountdownFinish() {
  // Set progressBar Value as ZERO
  progressBar.setProgress(0);
  // Play Finish Sound
  if (sharedPref.getBoolean("pito", true)) {
   SoundPool.playWhistle(getApplicationContext());
  }

  // Voz Speech Text
  if (sharedPref.getBoolean("voz", true)) {
   String TEXT = getResources().getString(R.string.pausa);
   ttsManager.initQueue(TEXT + ejercicioNext);
  }

  // Navegar
  startActivity(new Intent(this, Pause_8.class));

  overridePendingTransition(0, 0);
  finish();
 }

 // BANNER SMART
 private void setUpBottomBanner() {
  // Loaded before the listener is set; both listener callbacks are empty.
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
  // Forwards lifecycle to the banner; the null guard covers a lookup that returned no view.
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

 // AdMob Interstitial (Full Screen)

 private void requestNewInterstitial() {
  // Called once from onCreate and again after each interstitial closes.
  AdRequest adRequest = new AdRequest.Builder()
          .addTestDevice(DEVICE_ID)
          .build();
  mInterstitialAd.loadAd(adRequest);
 }
}
