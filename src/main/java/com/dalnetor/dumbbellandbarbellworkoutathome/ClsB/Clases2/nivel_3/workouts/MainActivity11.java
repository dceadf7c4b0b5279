/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise's animated GIF and
 * title, counts down a fixed duration on a text label and a progress bar, and then moves on to a
 * rest screen. A single countdown is shared by the pause, continue and lifecycle handlers through
 * the isPaused, isCanceled and timeRemaining fields, and pausing never stops a timer directly; it
 * only sets a flag that the timer's next tick acts on. Voice prompts and a whistle depend on the
 * user's settings in the default preferences. Subscription flags in a separate preference file
 * decide whether the bottom banner loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each navigation path ends with finish(), so this screen is never kept behind the screen it
 * opens.
 */
public class MainActivity11 extends AppCompatActivity {

  /**
   * Set once in onCreate; ejercicioName is spoken by the back arrow and ejercicioNext by the
   * forward arrow and at the end of the countdown.
   */
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicioNext;

  private TTSManager ttsManager = null;

  private GifImageView gifImageView;

  private TextView textView;
  private ProgressBar progressBar;
  /**
   * Set to 35 in onCreate; it is both the countdown length and the divisor that scales the
   * progress bar.
   */
  private int duration; // in seconds

  private InterstitialAd mInterstitialAd;
  ////publiciades
  private AdView mBottomBanner;
  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

  /**
   * Holds only the subscription flags; the voice and whistle settings are read from the default
   * preferences in sharedPref.
   */
  public static final String PREF_FILE = "MyPrfDB";
  // Data
  private SharedPreferences sharedPref;

  private boolean isPaused = false;
  private boolean isCanceled = false;
  /**
   * Milliseconds left at the last running tick; stays 0 until the first such tick, and is where
   * the continue button restarts from.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop when it interrupts a running countdown, so that onStart can restart it.
   */
  private boolean resumeOnStart = false;

  ///Get and Save BD
  private SharedPreferences getPreferenceObject()
  {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }
  private SharedPreferences.Editor getPreferenceEditObject()
  {
    SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
  }
  public boolean getSubscribeItemValueFromPref(String key)
  {
    return getPreferenceObject().getBoolean(key, false);
  }
  public void saveSubscribeItemValueToPref(String key, boolean value)
  {
    // commit() writes synchronously and its boolean result is ignored.
    getPreferenceEditObject().putBoolean(key, value).commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Locks the screen to portrait.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio_giantset);

    ejercicioName = getResources().getString(R.string.man_m2_4);
    ejercicioDesc = getResources().getString(R.string.Desc_man_m2_4);
    ejercicioGif = "man_m2_4.gif";
    ejercicioVideo = "7dN7GGlBHP4";
    ejercicioNext = getResources().getString(R.string.barra_m2_10);

    ImageView img =  findViewById(R.id.image);
    img.setImageResource(R.drawable.clases_b_02);
    TextView titulo =  findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView =  findViewById(R.id.gifImageView);
    try {
      // The GIF is read whole from the app's assets; if opening or reading fails, the exception is
      // swallowed and the screen runs without animation.
      final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    }
    catch (final IOException e) { }

    // Final copies so the anonymous click listener below can capture them.
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String g = ejercicioGif;
    final String v = ejercicioVideo;

    ImageView icon = findViewById(R.id.ejer11);
    icon.setImageResource(R.drawable.ic_tool_8);

    LinearLayout lay =  findViewById(R.id.info);
    lay.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        gifImageView.stopAnimation();
        // The running countdown notices this flag on its next tick and cancels itself;
        // timeRemaining keeps the last value.
        isPaused = true;
        Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
        intent.putExtra("titulo",titu);
        intent.putExtra("desc",des);
        intent.putExtra("gif",g);
        intent.putExtra("video",v);
        startActivity(intent);
      }
    });

    sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity11.this);

    // Parses to 35 seconds.
    duration = Integer.parseInt("35");

    ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
    buttonInfo.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        // Building the dialog object is the whole action here; the reference is not kept.
        DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(MainActivity11.this);
      }
    });
    ////publiciades

    mBottomBanner =  findViewById(R.id.av_bottom_banner);

    // Only the monthly flag decides the banner: if it is set, the banner is hidden whatever the
    // other two flags hold; if not, an ad is loaded even when another flag is set.
    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
    {
      mBottomBanner.setVisibility(View.GONE);
      if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
      {
        mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {
          mBottomBanner.setVisibility(View.GONE);
        }
      }
    }
    else
    {
      setUpBottomBanner();
    }

    ImageView buttonCont = findViewById(R.id.continuar);
    buttonCont.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // Continuing starts a new timer from timeRemaining, after cancelling the old
        // one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms; each tick checks the flags itself, so a later pause or cancel only
        // stops this timer on its next tick.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
          @Override
          public void onTick(long milisUntilFinished) {
            if (!isPaused && !isCanceled) {
              textView.setText(String.valueOf(
                  milisUntilFinished / 1000
              ));
              // Same scale as the first timer: remaining milliseconds divided by duration × 10, so
              // with 35 seconds 35000 ms gives 100 and 17500 ms gives 50.
              int i = (int) (milisUntilFinished / (duration * 10));
              progressBar.setProgress(i);
              timeRemaining = milisUntilFinished;
            }
            else
              cancel();
          }
          @Override
          public void onFinish() {
            onCountdownFinish();
          }
        }.start();
        if (sharedPref.getBoolean("voz", true)) {
          String rest = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(rest);
        }
      }
    });

    ImageView buttonPausa = findViewById(R.id.pausa);
    buttonPausa.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("voz", true)) {
          String pausa = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(pausa);
        }
        // Unlike continue, pausing does not cancel the timer here; the onTick check does that.
        isPaused = true;
      }
    });

    ImageView buttonLeft = findViewById(R.id.left);
    buttonLeft.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Both flags are set before the new screen starts so that any tick still queued cancels
        // the timer instead of updating the views.
        isPaused = true;
        isCanceled = true;
        ////voz
        if (sharedPref.getBoolean("voz", true)) {
          String rest = getResources().getString(R.string.pausa);
          String nextWorkout = ejercicioName;
          ttsManager.initQueue(rest + nextWorkout);
        }
        // Going back speaks the current exercise's name and opens Pause_11; going forward speaks
        // the next exercise and opens Pause_12.
        Intent intent = new Intent(MainActivity11.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });
    ImageView buttonRight = findViewById(R.id.right);
    buttonRight.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        isPaused = true;
        isCanceled = true;
        ////voz
        if (sharedPref.getBoolean("voz", true)) {
          String rest = getResources().getString(R.string.pausa);
          String nextWorkout = ejercicioNext;
          ttsManager.initQueue(rest + nextWorkout);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView buttonClose = findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Back and close both open the same exit dialog and pause; the countdown stays stopped
        // until continue is tapped, even if the dialog is dismissed.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    ImageView buttonShare = findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        startActivity(Intent.createChooser(shareIntent, "Share with"));
      }
    });

    progressBar =  findViewById(R.id.progressBar);
    // Rotating by 180 degrees makes the bar empty from the opposite side as the value falls from
    // 100 toward 0.
    progressBar.setRotation(180);

    // Both progressBar and textView must be found before the first timer starts, because every
    // tick writes to them.
    textView = findViewById(R.id.timer);

    //// voz
    ttsManager = new TTSManager();
    // Set up after the listeners are registered but still inside onCreate, so it is ready before
    // any click can reach it.
    ttsManager.init(this);

    // 35 seconds gives 35000 ms; the label shows whole seconds, so 34999 ms reads as 34.
    long totalTimeCountInMilliseconds = duration * 1000L;
    countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
      @Override
      public void onTick(long milisUntilFinished) {
        if (!isPaused && !isCanceled) {
          textView.setText(String.valueOf(
              milisUntilFinished / 1000
          ));
          int i = (int) (milisUntilFinished / (duration * 10));
          progressBar.setProgress(i);
          timeRemaining = milisUntilFinished;
        }
        else
          cancel();
      }
      @Override
      public void onFinish() {
        onCountdownFinish();
      }
    }.start();

    ////publiciades
    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    mInterstitialAd.isLoaded();
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        // Loads a fresh interstitial after each one is closed, so another is ready for the next
        // exit.
        requestNewInterstitial();
      }
    });
    requestNewInterstitial();
  }

  @Override
  protected void onStart() {
    super.onStart();
    gifImageView.startAnimation();
    // On first start the flag is false, so the timer started in onCreate keeps running; after a
    // stop it is restarted by clicking the continue button, which starts a new timer from
    // timeRemaining.
    if (resumeOnStart) {
        resumeOnStart = false;
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Only a countdown that is actually running is recorded for resumption; a countdown the user
    // paused stays paused on return.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {
    // super is not called, so the back key never closes the screen directly; the dialog decides.
    DialogCerrarRutina dialogClose = new DialogCerrarRutina(MainActivity11.this);
    gifImageView.stopAnimation();
    isPaused = true;
  }
  private void onCountdownFinish() {
    // Clears the bar, because the last tick can leave a small nonzero value.
    progressBar.setProgress(0);
    // Both "pito" (whistle) and "voz" (voice) default to true when the user has never set them.
    if (sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());
    }
    if (sharedPref.getBoolean("voz", true)) {
      String rest = getResources().getString(R.string.pausa);
      String nextWorkout = ejercicioNext;
      ttsManager.initQueue(rest + nextWorkout);
    }
    // Reaching zero has the same result as the forward arrow, except that the whistle may also
    // play.
    Intent intent = new Intent(this, Pause_12.class);
    startActivity(intent);
    overridePendingTransition(0, 0);
    finish();
  }

  private void setUpBottomBanner() {
    // Requests are built with DEVICE_ID registered as a test device.
    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() { }
      @Override
      public void onAdLoaded() { }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The banner is always looked up in onCreate, but it may never have loaded an ad when the
    // monthly flag is set.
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

  ///publiciades intersticial
  private void requestNewInterstitial() {
    // Builds a new request each time, so it can be called again from onAdClosed.
    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
    mInterstitialAd.loadAd(adRequest);
  }
  /**
   * Builds and shows its dialog from the constructor, so creating an instance is enough to open
   * it.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Cancelable, so back or a touch outside dismisses it like the close and continue buttons,
      // leaving the exercise paused.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
      ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The class list is started and this activity is finished below. Only isCanceled stops
          // the countdown afterwards.
          Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_3.class);
          startActivity(intent);

          // The interstitial is shown only when the monthly flag is false; with it set, the nested
          // checks leave the result unused and show nothing.
          if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
          {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
              getSubscribeItemValueFromPref(SubsActivity.yearlyId);
            }
          }
          else
          {
            mInterstitialAd.show();
          }
          // Set after the class list has been started; the dialog is dismissed before finish() so
          // it is not left attached to a closing activity.
          isCanceled = true;
          dialog.dismiss();
          finish();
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
