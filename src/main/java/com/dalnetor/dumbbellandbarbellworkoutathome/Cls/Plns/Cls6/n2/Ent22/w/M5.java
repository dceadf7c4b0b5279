/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, then starts a countdown that updates a text timer and a
 * progress bar. When the countdown ends, or the right arrow is tapped, the screen opens P6; the
 * left arrow opens P5. Each running timer polls the shared isPaused and isCanceled flags on every
 * tick and cancels itself, while timeRemaining records the last tick so the play button can start
 * a fresh timer from there. Banner and interstitial ads appear unless the stored monthly
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

   /**
    * Default app preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches, both
    * of which default to true.
    */
   private SharedPreferences sharedPref;

   private TextView textView;
   private int duration;
   private ProgressBar progressBar;
   private TTSManager ttsManager = null;

   String ejercicioName;
   String ejercicioDesc;
   String ejercicioGif;
   String ejercicioVideo;
   String ejercicioNext;

   /**
    * Set by pause, info, share, close and back actions; every running timer checks it on each tick
    * and cancels itself, so a pause takes effect within one 100 ms tick.
    */
   private boolean isPaused = false;
   /**
    * Set when leaving the screen through the arrows or the exit dialog, so a timer that is still
    * running stops instead of firing onFinish and starting another screen.
    */
   private boolean isCanceled = false;
   /**
    * Milliseconds left at the last processed tick; the play button builds its new timer from this
    * value.
    */
   private long timeRemaining = 0;
   private CountDownTimer countDownTimer;
   /**
    * Set by onStop only when the timer was running, so onStart can restart it; a timer the user
    * had paused stays paused.
    */
   private boolean resumeOnStart = false;

   public static final String PREF_FILE = "MyPrfDB";

   private GifImageView gifImageView;

   /**
    * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, separate from the
    * default preferences in sharedPref.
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
    * Returns false when the key has never been stored, so a missing flag counts as not subscribed.
    */
   public boolean getSubscribeItemValueFromPref(String key) {

      return getPreferenceObject().getBoolean(key, false);
   }

   public void saveSubscribeItemValueToPref(String key, boolean value) {
      // commit() writes synchronously, so the value is on disk before the method returns.
      getPreferenceEditObject().putBoolean(key, value).commit();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      setContentView(R.layout.activity_clase_ejercicio);

      ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
      buttonInfoClases.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases6Nivel2Entreno22(M5.this);
         }
      });

      // Per-exercise content: title, description, asset GIF name, a video id passed to the detail
      // screen, and the next exercise's name used in spoken announcements.
      ejercicioName = getResources().getString(R.string.z43);
      ejercicioDesc = getResources().getString(R.string.Desc_z43);
      ejercicioGif = "z43.gif";
      ejercicioVideo = "4h8Kr1iYGqs";
      ejercicioNext = getResources().getString(R.string.z49);

      ImageView signal_z1 = (ImageView) findViewById(R.id.image);
      signal_z1.setImageResource(R.drawable.clases_06);

      TextView msg = (TextView) findViewById(R.id.titulo);
      msg.setText(ejercicioName);

      gifImageView = (GifImageView) findViewById(R.id.gifImageView);

      // If the asset can't be opened the exception is swallowed and the screen continues without
      // animation.
      try {
         InputStream inputStream = getAssets().open(ejercicioGif);
         byte[] bytes = IOUtils.toByteArray(inputStream);
         gifImageView.setBytes(bytes);
         gifImageView.startAnimation();
      }
      catch (IOException ex) {
      }

      // Final copies captured by the info click handler below.
      final String titulo = ejercicioName;
      final String desc = ejercicioDesc;
      final String gif = ejercicioGif;
      final String video = ejercicioVideo;

      ImageView signal_z3 = (ImageView) findViewById(R.id.ejer5);
      signal_z3.setImageResource(R.drawable.ic_tool_8);

      LinearLayout info = (LinearLayout) findViewById(R.id.info);
      info.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {

            gifImageView.stopAnimation();
            isPaused = true;

            Intent i = new Intent(M5.this, DetailActCls.class);
            i.putExtra("titulo", titulo);
            i.putExtra("desc", desc);
            i.putExtra("gif", gif);
            i.putExtra("video", video);
            startActivity(i);
         }
      });

      sharedPref = PreferenceManager.getDefaultSharedPreferences(M5.this);
      // The length in seconds: it is multiplied by 1000 for the timer and onTick divides by 1000
      // for display.
      duration = Integer.parseInt("35");

      mBottomBanner  = findViewById(R.id.av_bottom_banner);

      // The banner is hidden whenever the monthly flag is true, whatever the other two flags hold;
      // only when it is false is a banner ad requested.
      if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
         mBottomBanner.setVisibility(View.GONE);
         if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
               mBottomBanner.setVisibility(View.GONE);
            }
         }
      }
      else {
         setUpBottomBanner();
      }

      ImageView btnPlay = (ImageView) findViewById(R.id.continuar);
      btnPlay.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // Cancelling any previous timer keeps two timers from ticking at once after repeated
            // presses of play.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
               public void onTick(long millisUntilFinished) {
                  if (isPaused || isCanceled) {
                     cancel();
                  }
                  else {
                     textView.setText(String.valueOf("" + millisUntilFinished / 1000));

                     // Maps remaining time to 0..100: with duration 35 the divisor is 350, so
                     // 35000 ms gives 100 and 17500 ms gives 50.
                     int progress = (int) (millisUntilFinished / (duration * 10));
                     progressBar.setProgress(progress);
                     timeRemaining = millisUntilFinished;
                  }
               }

               public void onFinish() {
                  onCountdownFinish();
               }
            }.start();

            // The timer is restarted before the spoken cue, so the countdown does not wait for the
            // speech.
            if (sharedPref.getBoolean("voz", true)) {
               String desc = getResources().getString(R.string.sn_weiter);
               ttsManager.initQueue(desc);
            }

         }
      });

      ImageView btnPause = (ImageView) findViewById(R.id.pausa);
      btnPause.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {

            // Only the flag is set here; the timer is not cancelled directly but stops itself on
            // its next tick.
            gifImageView.stopAnimation();

            if (sharedPref.getBoolean("voz", true)) {
               String desc = getResources().getString(R.string.sn_pause);
               ttsManager.initQueue(desc);
            }

            isPaused = true;

         }
      });

      ImageView signal_left = (ImageView) findViewById(R.id.left);
      signal_left.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {

            // Both flags stop the current timer on its next tick, so it can't reach onFinish and
            // open P6 after this screen has moved to P5.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
               String desc = getResources().getString(R.string.pausa) + ejercicioName;
               ttsManager.initQueue(desc);
            }


            Intent i5 = new Intent(M5.this, P5.class);
            startActivity(i5);

            // Zero animations make the move between exercise screens appear instant; finish()
            // removes this screen from the back stack.
            overridePendingTransition(0, 0);
            finish();

         }
      });

      ImageView signal_right = (ImageView) findViewById(R.id.right);
      signal_right.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {

            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
               String desc = getResources().getString(R.string.pausa) + ejercicioNext;
               ttsManager.initQueue(desc);
            }

            Intent i7 = new Intent(M5.this, P6.class);
            startActivity(i7);

            overridePendingTransition(0, 0);
            finish();

         }
      });

      ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
      buttonClose.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // Building the dialog shows it; the timer stays paused even if the dialog is
            // dismissed, until play is pressed.
            DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
            gifImageView.stopAnimation();
            isPaused = true;
         }
      });

      ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
      shareButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
         }
      });

      progressBar = (ProgressBar) findViewById(R.id.progressBar);
      // Rotating 180 degrees makes the bar fill from the opposite side as progress drops from 100
      // toward 0.
      progressBar.setRotation(180);
      textView = (TextView) findViewById(R.id.timer);

      // Created after the click handlers are set, but before any can run, since clicks are handled
      // only after onCreate returns.
      ttsManager = new TTSManager();
      ttsManager.init(M5.this);

      final long timeInterval = duration * 1000;

      // The first timer starts at once for the full duration; its ticks fill timeRemaining for
      // later resumes.
      countDownTimer = new CountDownTimer(timeInterval, 100) {
         public void onTick(long millisUntilFinished) {
            if (isPaused || isCanceled) {
               cancel();
            }
            else {
               textView.setText(String.valueOf("" + millisUntilFinished / 1000));

               int progress = (int) (millisUntilFinished / (duration * 10));
               progressBar.setProgress(progress);
               timeRemaining = millisUntilFinished;

            }
         }

         public void onFinish() {
            onCountdownFinish();
         }
      }.start();

      mInterstitialAd = new InterstitialAd(getApplicationContext());
      mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

      mInterstitialAd.isLoaded();
      // After each interstitial is closed a new one is loaded, so one can be ready for the next
      // exit.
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
      // The animation restarts here even when the timer itself remains paused.
      gifImageView.startAnimation();
      if (resumeOnStart) {
          resumeOnStart = false;
          // Simulating a tap on play reuses its logic: it clears the flags, starts a new timer
          // from timeRemaining and may speak the resume cue.
          findViewById(R.id.continuar).performClick();
      }
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Only a running timer is remembered for resuming; cancel() is called directly because no
      // tick arrives while the screen is stopped.
      if (!isPaused && !isCanceled) {
          resumeOnStart = true;
          isPaused = true;
          countDownTimer.cancel();
      }
      gifImageView.stopAnimation();
   }

   @Override
   public void onBackPressed() {
      // Back never leaves directly; it pauses and shows the same exit dialog as the close button.
      DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
      gifImageView.stopAnimation();
      isPaused = true;
   }

   /**
    * Called from either timer's onFinish; the flags are not checked here because a paused or
    * cancelled timer has already cancelled itself in onTick.
    */
   private void onCountdownFinish() {
      progressBar.setProgress(0);

      // The whistle and the spoken name of the next exercise are each gated by their own
      // preference.
      if (sharedPref.getBoolean("pito", true)) {
         SoundPool.playWhistle(getApplicationContext());
      }
      if (sharedPref.getBoolean("voz", true)) {
         String desc = getResources().getString(R.string.pausa) + ejercicioNext;
         ttsManager.initQueue(desc);
      }


      Intent i7 = new Intent(M5.this, P6.class);
      startActivity(i7);

      overridePendingTransition(0, 0);
      finish();
   }

   private void setUpBottomBanner() {

      // Requests are built with the test-device id, the same way as requestNewInterstitial.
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
    * Banner lifecycle calls are forwarded from the activity, guarded in case the view lookup found
    * nothing.
    */
   @Override
   public void onResume(){
      super.onResume();
      if (mBottomBanner != null) {
         mBottomBanner.resume();
      }
   }
   @Override
   public void onPause(){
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

   private void requestNewInterstitial() {
      AdRequest adRequest = new AdRequest.Builder()
              .addTestDevice(DEVICE_ID)
              .build();
      mInterstitialAd.loadAd(adRequest);
   }

   /**
    * The constructor builds, wires and shows the dialog, so creating an instance is all a caller
    * needs to do.
    */
   private class DialogCerrarRutina
   {
      private DialogCerrarRutina(Context context) {
         final Dialog dialog = new Dialog(context);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.setCancelable(true);
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         dialog.setContentView(R.layout.dialog_cerrar_rutina);

         ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);

         Button btnGuardarProgreso = (Button) dialog.findViewById(R.id.buttonSalir);
         Button btnContinuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);

         // The close icon and the continue button only dismiss; the activity stays paused until
         // play is pressed.
         cerrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
         });

         // Exit opens the class overview screen, marks the timer cancelled and finishes this
         // screen.
         btnGuardarProgreso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               final Context context;
               context = getApplicationContext();
               Intent intent = new Intent(context, Clase6Nivel2Entreno22.class);
               startActivity(intent);

               // As with the banner, the monthly flag alone decides: the interstitial is shown
               // only when it is false.
               if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                  if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                     if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                     }
                  }
               }
               else {
                  mInterstitialAd.show();
               }

               isCanceled = true;

               dialog.dismiss();
               finish();
            }
         });

         btnContinuarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
         });

         dialog.show();

      }
   }

   private AdView mBottomBanner;
   private InterstitialAd mInterstitialAd;
   public static final String DEVICE_ID    = "899ABEC6DA55F3824DEA401D5FBA9793";

}
