/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down for duration seconds, and then moves on to P4; the
 * arrow buttons jump back to P3 or ahead to P4. The flags isPaused and isCanceled are shared by
 * every click handler, the lifecycle callbacks and both countdown timers; once either flag is set,
 * the next tick cancels the running timer. timeRemaining records where a resume restarts from.
 * Voice cues and the whistle follow the "voz" and "pito" default preferences, and banner loading
 * and interstitial display depend on the monthly subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

  private AdView mBottomBanner;
  private TTSManager ttsManager = null;
  private InterstitialAd mInterstitialAd;

  private TextView textView;
  private ProgressBar progressBar;
  private GifImageView gifImageView;

  /**
   * Exercise length in seconds; it sets the first timer's length and is the divisor that turns
   * milliseconds into progress.
   */
  private int duration;
  private SharedPreferences sharedPref;

  /**
   * Setting this does not stop the timer at once; the next onTick sees it and cancels, so every
   * pausing action depends on that check.
   */
  private boolean isPaused = false;
  /**
   * Set when the screen navigates away or exits; only the continue handler clears it, and while it
   * is set onStop skips its auto-resume bookkeeping.
   */
  private boolean isCanceled = false;
  /**
   * Milliseconds left as of the last unpaused tick; if no such tick has run it is still 0, and a
   * resumed timer is then built with zero length.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop only when it interrupted a running countdown, so the next onStart resumes
   * exactly once and then clears it.
   */
  private boolean resumeOnStart = false;

  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
  /**
   * Private preferences file holding the subscription flags, separate from the default preferences
   * that hold the voice and whistle switches.
   */
  public static final String PREF_FILE = "MyPrfDB";

  String  ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;


  private SharedPreferences getPreferenceObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }

  private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
  }

  /**
   * A key never saved reads as false, so an unknown subscription counts as not subscribed.
   */
  public boolean getSubscribeItemValueFromPref(String value){
    return getPreferenceObject().getBoolean(value, false);
  }

  /**
   * commit writes synchronously; its success result is ignored.
   */
  public void saveSubscribeItemValueToPref(String value , boolean bln){
    getPreferenceEditObject().putBoolean(value, bln).commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
    buttonInfoClases.setOnClickListener(new View.OnClickListener() {
      @Override
                                          public void onClick(View v) {
        // Opening the info dialog only pauses; the countdown resumes solely through the continue
        // button.
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClases6Nivel3Entreno12(M3.this);
                                          }
    });

    // Per-screen content: the title, detail text, GIF asset, video id and the next exercise's name
    // used in the spoken cue when moving on.
    ejercicioName = getResources().getString(R.string.z78);
    ejercicioDesc = getResources().getString(R.string.Desc_z78);
    ejercicioGif = "z78.gif";
    ejercicioVideo = "P4JLDGwpY1w";
    ejercicioNext = getResources().getString(R.string.z01);


    ImageView image = (ImageView)findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_06);

    TextView titulo = findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = findViewById(R.id.gifImageView);

    // A missing or unreadable asset is swallowed, leaving the GIF view empty while the countdown
    // still runs.
    try {
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ignored) { }


    // Final copies so the anonymous listener below can capture them for the detail screen's
    // extras.
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String g = ejercicioGif;
    final String v = ejercicioVideo;
    final ImageView equipo3 = findViewById(R.id.ejer3);
    equipo3.setImageResource(R.drawable.ic_tool_8);

    LinearLayout info = findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
                              public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(M3.this, DetailActCls.class);
        intent.putExtra("titulo", titu);
        intent.putExtra("desc", des);
        intent.putExtra("gif",g);
        intent.putExtra("video",v);
        startActivity(intent);
                              }
    });

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Parses to 45, so the first timer runs 45000 ms.
    duration = Integer.parseInt("45");

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

    // The banner is hidden exactly when the monthly flag is true; the biyearly and yearly checks
    // run only inside that branch and set the same visibility, so with monthly false a banner is
    // requested whatever the other flags hold.
    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
      mBottomBanner.setVisibility(View.GONE);
      if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
        mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
          mBottomBanner.setVisibility(View.GONE);
        }
      }
    }else {
      setUpBottomBanner();
    }

    ImageView continuar = findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
      @Override
                                 public void onClick(View v) {
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // Resuming cancels the old timer and builds a new one from timeRemaining, the last value
        // saved by an unpaused tick; a cancelled timer is not restarted.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
          public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
              textView.setText("" + millisUntilFinished / 1000);
              // With duration 45 the divisor is 450: 45000 ms left gives 100 and 22500 ms gives
              // 50, so progress falls from 100 to 0.
              int progress = (int) (millisUntilFinished /(duration*10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished;
            } else {
              cancel();
            }
          }
          public void onFinish() {
            onCountdownFinish();
          }
        };
        countDownTimer.start();
        // "voz" defaults to true, so cues are spoken unless the user switched them off.
        if (sharedPref.getBoolean("voz", true)) {
          String showString = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(showString);
        }
                                 }
    });

    ImageView pausa = findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override
                               public void onClick(View v) {
        // Only the flag changes; the timer is cancelled at its next tick, leaving timeRemaining at
        // the last unpaused value for the continue button.
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("voz", true)) {
          String showString = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(showString);
        }
        isPaused = true;
                               }

    });
    ImageView left = findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
                             public void onClick(View v) {
        // Both flags are set before leaving so any tick that still fires cancels instead of
        // updating the views.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String showString = getResources().getString(R.string.pausa);
          String name = ejercicioName;
          // The cue text and the exercise name are joined with no separator.
          ttsManager.initQueue(showString+name);
        }
        Intent ejercicio = new Intent(M3.this, P3.class);
        startActivity(ejercicio);
        // Passing 0 for both animations removes the transition, so the screens swap instantly.
        overridePendingTransition(0, 0);
        // Finishing keeps this screen out of the back stack, so going back does not return to a
        // stale countdown.
        finish();
                             }
    });
    ImageView next2 = findViewById(R.id.right);
    next2.setOnClickListener(new View.OnClickListener() {
      @Override
                               public void onClick(View v) {
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String showString = getResources().getString(R.string.pausa);
          String name = ejercicioNext;
          ttsManager.initQueue(showString+name);
        }
        Intent ejercicio = new Intent(M3.this, P4.class);
        startActivity(ejercicio);
        overridePendingTransition(0, 0);
        finish();
                               }
    });

    ImageView close = findViewById(R.id.buttonClose);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
                             public void onClick(View v) {
        // Shows the exit confirmation and pauses; choosing to stay in the dialog leaves the
        // countdown paused.
        new DialogCerrarRutina(M3.this);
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
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        M3.this.startActivity(Intent.createChooser(share, "Share with"));
                             }
    });

    progressBar = this.findViewById(R.id.progressBar);
    // Rotated so that, as the value falls, the bar drains from the opposite end.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);

    // Created after the listeners are attached, but clicks arrive only after onCreate returns, so
    // every handler that speaks finds it set.
    ttsManager = new TTSManager();
    ttsManager.init(this);


    // Progress is the remaining time as a percentage of the full duration
    countDownTimer = new CountDownTimer(duration * 1000, 100) {
      public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
          // Integer division floors the seconds, so 44999 ms shows 44.
          textView.setText("" + millisUntilFinished / 1000);
          int progress = (int) (millisUntilFinished /(duration*10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished;
        } else {
          cancel();
        }
      }
      public void onFinish() {
        onCountdownFinish();
      }
    };
    // The first countdown starts while onCreate is still running, before the screen is visible.
    countDownTimer.start();


    // The interstitial is requested whatever the subscription state; only showing it depends on
    // the monthly flag.
    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    mInterstitialAd.isLoaded();
    // Each time the ad closes a new one is requested so the next show has one ready.
    mInterstitialAd.setAdListener(new AdListener(){
      public void onAdClosed() {
        requestNewInterstitial();
      }
    });
    requestNewInterstitial();
  }


  @Override
  protected void onStart()
  {
    super.onStart();
    // The GIF restarts on every start, even while the countdown stays paused.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        // Reuses the continue handler so the resume rebuilds the timer from timeRemaining, clears
        // both flags and speaks the resume cue when voice is on.
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Only a running countdown is interrupted; if the user had already paused or left,
    // resumeOnStart stays false and the screen returns still paused.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        // Cancels directly rather than waiting for a tick that may not come while stopped.
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {
    // Back opens the exit confirmation instead of leaving the screen.
    new DialogCerrarRutina(M3.this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * Shared by the first and the resumed timers; it always advances to P4, the same target as the
   * right arrow.
   */
  private void onCountdownFinish() {
    progressBar.setProgress(0);
    // "pito" defaults to true, so the whistle plays unless switched off.
    if (sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());
    }
    if (sharedPref.getBoolean("voz", true)) {
      String showString = getResources().getString(R.string.pausa);
      String name = ejercicioNext;
      ttsManager.initQueue(showString+name);
    }
    Intent ejercicio = new Intent(M3.this, P4.class);
    startActivity(ejercicio);
    overridePendingTransition(0, 0);
    finish();
  }


  /**
   * Registers DEVICE_ID as a test device on the request; the listener's callbacks take no action.
   */
  private void setUpBottomBanner() {
    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
      }
      @Override
      public void onAdLoaded() {
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Forwards the activity's pause, resume and destroy to the banner so its lifecycle follows the
    // screen.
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

  private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
    mInterstitialAd.loadAd(adRequest);
  }

  /**
   * Builds and shows the exit dialog from its constructor, so callers only create an instance;
   * being an inner class lets its buttons reach the interstitial, the flags and finishAffinity.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      // A transparent window background lets the layout's own shape show instead of the default
      // dialog frame.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.dialog_cerrar_rutina);
      ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
      Button buttonConinuar = dialog.findViewById(R.id.buttonContinuar);
      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      buttonSalir.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // finishAffinity closes this activity and those below it in the task, then the training
          // plan screen Clase6Nivel3Entreno12 is started fresh.
          finishAffinity();
          startActivity(new Intent(
              getApplicationContext(),
              Clase6Nivel3Entreno12.class
          ));

          // The interstitial is shown only when the monthly flag is false; the nested checks in
          // the other branch change nothing.
          if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
              if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
              }
            }
          }else {
            mInterstitialAd.show();
          }

          // Stops the countdown at its next tick, in case one fires before the activity is
          // destroyed.
          isCanceled = true;
        }
      });
      // Continuing only dismisses the dialog; isPaused stays set, so the countdown resumes only
      // through the continue button.
      buttonConinuar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

}
