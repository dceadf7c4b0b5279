/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from assets and a 25-second countdown with a progress bar and a seconds readout. The isPaused
 * and isCanceled flags are shared by the buttons and by every CountDownTimer, whose onTick cancels
 * itself once either flag is set, and timeRemaining keeps the last ticked value so Start can
 * resume from it. When the countdown ends, or an arrow is tapped, the screen may whistle and speak
 * through TTSManager and then replaces itself with P4 or P3. Ads load only when the stored monthly
 * subscription flag is false.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
  /**
   * Default preferences holding the "voz" (spoken prompts) and "pito" (whistle) toggles, both read
   * with a default of true. Subscription flags live in the separate PREF_FILE store instead.
   */
  private SharedPreferences sharedPref;

  private ProgressBar progressBar;
  /**
   * Countdown length in seconds, used both for the first timer (duration * 1000 ms) and for
   * scaling the progress bar.
   */
  private int duration;
  private GifImageView gifImageView;

  private TextView textView;

  /**
   * Assigned in onCreate before any listener or the first timer can run, since clicks and ticks
   * are delivered only after onCreate returns.
   */
  private TTSManager ttsManager = null;
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicioNext;

  public static final String PREF_FILE = "MyPrfDB";

  private SharedPreferences getPreferenceObject() {
    // Mode 0 is Context.MODE_PRIVATE; every call re-fetches the same named store.
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }

  private SharedPreferences.Editor getPreferenceEditObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
  }

  public boolean getSubscribeItemValueFromPref(String itemName) {
    // An item that was never saved reads as false, so a fresh install counts as not subscribed.
    return getPreferenceObject().getBoolean(itemName, false);
  }

  public void saveSubscribeItemValueToPref(String itemName, boolean isSubscribed) {
    // commit writes synchronously; its boolean success result is not checked.
    getPreferenceEditObject().putBoolean(itemName, isSubscribed).commit();
  }

  public static final String DEVICE_ID= "TEST_DEVICE_ID_PLACEHOLDER";


  /**
   * Set by pause, info, share, close and back; a running timer sees it on its next tick and
   * cancels itself, leaving timeRemaining at the last value shown.
   */
  private boolean isPaused = false;
  private AdView mBottomBanner;

  /**
   * Set when leaving through an arrow or the exit button and cleared only by Start, so a stopped
   * timer cannot restart on its own.
   */
  private boolean isCanceled = false;
  private InterstitialAd mInterstitialAd;

  /**
   * Milliseconds left as of the most recent tick; stays 0 until the first tick arrives.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Remembers that the timer was running when the activity stopped, so onStart can resume it.
   */
  private boolean resumeOnStart = false;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.activity_clase_ejercicio);



    ImageView info = findViewById(R.id.buttonInfoClases);
    // Pauses before the info dialog opens; the dialog object is created only for its side effect
    // of showing itself.
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        DialogInfoClases6Nivel2Entreno8 dialog = new DialogInfoClases6Nivel2Entreno8(M3.this);
      }});


    // Fixed data for this step; ejercicioNext is the name announced when moving on to P4.
    ejercicioName = getResources().getString(R.string.z78);
    ejercicioDesc = getResources().getString(R.string.Desc_z78);
    ejercicioGif = "z78.gif";
    ejercicioVideo = "P4JLDGwpY1w";
    ejercicioNext = getResources().getString(R.string.z01);




    //ejer1

    ImageView ejer1 = findViewById(R.id.image);
    ejer1.setImageResource(R.drawable.clases_06);



    // Titulo
    final TextView titulo = findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    try
    {

      // The whole asset is read into memory for GifImageView.setBytes; on IOException the view
      // stays empty and setup continues.
      InputStream is = getAssets().open(ejercicioGif);

      // Convert the stream to a byte array
      byte[] bytes = IOUtils.toByteArray(is);

      // Set the bytes on the GifImageView to load the GIF

      gifImageView.setBytes(bytes);
      // Start the animation
      gifImageView.startAnimation();
    }
    catch (IOException e)
    {
    }





     // Effectively final copies, so the anonymous listener below can capture them.
     String titu= ejercicioName;
     String des= ejercicioDesc;
     String g= ejercicioGif;
     String v= ejercicioVideo;

    ImageView ejer3 = findViewById(R.id.ejer3);
    ejer3.setImageResource(R.drawable.ic_tool_8);

    LinearLayout inf = findViewById(R.id.info);
    // Opening the detail screen pauses the countdown first, and the four extras describe this
    // exercise to DetailActCls.
    inf.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;

        Intent intent = new Intent(M3.this, DetailActCls.class);
        intent.putExtra("titulo", titu);
        intent.putExtra("desc", des);
        intent.putExtra("gif", g);
        intent.putExtra("video", v);



        startActivity(intent);;
      }});

    // These icon slots from the shared layout are not used by this step.
    ImageView ejer9 = findViewById(R.id.ejer9);
    ejer9.setVisibility(View.GONE);

    ImageView ejer10 = findViewById(R.id.ejer10);
    ejer10.setVisibility(View.GONE);


    ImageView ejer11 = findViewById(R.id.ejer11);
    ejer11.setVisibility(View.GONE);
    ImageView ejer12 = findViewById(R.id.ejer12);
    ejer12.setVisibility(View.GONE);


    ImageView ejer13 = findViewById(R.id.ejer13);
    ejer13.setVisibility(View.GONE);

    ImageView ejer14 = findViewById(R.id.ejer14);
    ejer14.setVisibility(View.GONE);

    ImageView ejer15 = findViewById(R.id.ejer15);
    ejer15.setVisibility(View.GONE);




    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    String i = "25";
    // Parsed from "25", giving a 25-second countdown.
    duration = Integer.parseInt(i);

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    // Only the monthly flag decides the banner: when true the banner is hidden (the nested
    // biyearly and yearly checks hide it again), otherwise an ad is requested. A true biyearly or
    // yearly flag alone still leads to setUpBottomBanner.
    boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
    if (isMonthlySubscribed) {

      mBottomBanner.setVisibility(View.GONE);
      boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
      if (isBiyearlySubscribed) {


        mBottomBanner.setVisibility(View.GONE);
        boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (isYearlySubscribed) {
          mBottomBanner.setVisibility(View.GONE);
        }
      }
    } else {

      setUpBottomBanner();

    }
    final ImageView ButtonStart = findViewById(R.id.continuar);

    ButtonStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {



        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;

        // Resumes from where the last tick left off; for example, a pause at 12 400 ms builds a
        // new 12 400 ms timer.
        long currentTimeRemaining = timeRemaining; // Store the current timeRemaining value
        // The old timer is cancelled so two timers cannot tick together and both reach onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {

          public void onTick(long millisUntilFinished) {
            if (isPaused||isCanceled) {
              cancel();
            } else {
              // Update the TextView with the remaining time in seconds
              textView.setText(String.valueOf(millisUntilFinished / 1000));

              // Update the ProgressBar progress based on the remaining time
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished;
            }
          }

          public void onFinish() {
            // Do something when the countdown timer finishes
            onCountdownFinish();
          }
        }.start();

        // Spoken prompts are on unless the user turned "voz" off.
        if (sharedPref.getBoolean("voz", true)) {
          String texto = getResources().getString(R.string.sn_weiter);

          ttsManager.initQueue(texto);

        }
      }
    });

    ImageView ButtonPause = findViewById(R.id.pausa);

    ButtonPause.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        // Pause only stops the animation and sets the flag; the timer cancels itself within one
        // 100 ms tick, keeping timeRemaining for Start.
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("voz", true)) {
          String texto = getResources().getString(R.string.sn_pause);

          ttsManager.initQueue(texto );

        }




        isPaused = true;
      }
    });



    ImageView left = findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Both flags are set so the running timer cancels instead of finishing and also launching
        // P4, then the previous step P3 opens with no transition animation.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String texto = getResources().getString(R.string.pausa);
          String texto2 = ejercicioName ;
          ttsManager.initQueue(texto + texto2);

        }
        Intent intent = new Intent(M3.this, P3.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

      }
    });

    ImageView right = findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        // Same as the left arrow, except it announces the next exercise and opens P4 directly
        // without waiting for the countdown.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String texto = getResources().getString(R.string.pausa);
          String texto2 =ejercicioNext ;

          ttsManager.initQueue(texto + texto2);

        }
        Intent intent = new Intent(M3.this, P4.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

      }
    });




    // Closing shows the confirm dialog and pauses; the countdown resumes only through Start.
    ImageView close = findViewById(R.id.buttonClose);
    close .setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);

        gifImageView.stopAnimation();

        isPaused = true;



      }});
    ImageView Share = findViewById(R.id.buttonShare);
    Share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        gifImageView.stopAnimation();

        isPaused = true;

        // Shares a plain-text store link through the system chooser, pausing the workout first.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
        startActivity(shareIntent);
      }});


    progressBar = findViewById(R.id.progressBar);
    // The 180° rotation makes the bar drain in the opposite direction as progress falls.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // The first timer starts at once with the full duration; it is created after progressBar,
    // textView and ttsManager are set because its callbacks use all three.
    countDownTimer = new CountDownTimer(duration * 1000, 100) {
      public void onTick(long millisUntilFinished) {
        if (isPaused||isCanceled) {
          cancel();
        } else {
          // Update the TextView with the remaining time in seconds
          textView.setText(String.valueOf(millisUntilFinished / 1000));

          // Update the ProgressBar progress based on the remaining time
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished;
        }
      }

      public void onFinish() {
        // Do something when the countdown timer finishes
        onCountdownFinish();
      }
    }.start();

    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    mInterstitialAd.isLoaded();
    // Listen to any changes of the state of the InterstitialAd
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
    gifImageView.startAnimation();
    // Reuses the Start button's logic, so the timer resumes from timeRemaining with its voice
    // prompt; the GIF restarts on every start either way.
    if (resumeOnStart) {
        resumeOnStart = false;
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Only a running countdown is marked for resume; a user pause or a cancel is left as it is, so
    // the timer stays stopped.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();

  }
  @Override
  public void onBackPressed() {

    // Back does not finish the activity; it shows the exit dialog and pauses the countdown.
    DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);

    gifImageView.stopAnimation();

    isPaused = true;





  }

  /**
   * Reached from onFinish of either timer. It clears the bar, may whistle and announce the next
   * exercise, then replaces this screen with P4.
   */
  private void onCountdownFinish() {
    // Handle the countdown finish here
    progressBar.setProgress(0);
    if (sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());

    }


    if (sharedPref.getBoolean("voz", true)) {


      String texto = getResources().getString(R.string.pausa);

      String texto2 =ejercicioNext ;

      ttsManager.initQueue(texto  + texto2);

    }




    startActivity(new Intent(M3.this, P4.class));
    overridePendingTransition(0, 0);
    finish();
  }

  private void setUpBottomBanner() {
    // The request registers DEVICE_ID as a test device with the ad library.
    AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    mBottomBanner.loadAd(request);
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
    // Guarded because onCreate may not have assigned the banner yet, or findViewById may have
    // returned null.
    if (mBottomBanner != null)
      mBottomBanner.resume();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mBottomBanner != null)
      mBottomBanner.pause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mBottomBanner != null)
      mBottomBanner.destroy();
  }
  // Request new interstitial ad
  private void requestNewInterstitial() {
    AdRequest adRequestInt = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    mInterstitialAd.loadAd(adRequestInt);
  }



  /**
   * Builds and shows its dialog entirely in the constructor; callers discard the instance, and the
   * buttons act on the enclosing activity.
   */
  private class DialogCerrarRutina {




    private DialogCerrarRutina(Context contenxt) {

      final Dialog dialog = new Dialog(contenxt);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Cancelable, so back or an outside tap dismisses it; the workout stays paused until Start.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.dialog_cerrar_rutina);

      ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);



      // The close icon and Continue both only dismiss, leaving the countdown paused.
      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();

        }
      });

      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // finishAffinity closes this task's activities, then the workout overview opens. An
          // interstitial shows only when the monthly flag is false, and isCanceled keeps the timer
          // from restarting.
          finishAffinity();
          startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
          boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
          if (isMonthlySubscribed) {

            boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiyearlySubscribed) {
              boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);


            }
          } else {
            mInterstitialAd.show();
          }



           isCanceled = true;

        }

      });



      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();


        }
      });



      dialog.show();


    }
  }
}
