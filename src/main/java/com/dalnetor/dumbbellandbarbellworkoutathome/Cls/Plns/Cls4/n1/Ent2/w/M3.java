/*
 * Runs one timed exercise screen: it loads an animated GIF from the app assets, counts down 35
 * seconds on a text view and a progress bar, and speaks cues through TTSManager, then moves on to
 * P4 when time runs out or the right arrow is tapped, or back to P3 with the left arrow. Every
 * timer tick reads the shared isPaused and isCanceled flags and cancels itself when either is set,
 * while storing the time left in timeRemaining so the continue button can start a new timer from
 * there. onStop and onStart pause and resume the countdown through resumeOnStart. Banner and
 * interstitial ads are shown unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.C4N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.DialogInfoClases4Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

  /**
   * Passed to addTestDevice in every ad request built in this class.
   */
  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

  /**
   * Private preferences file (mode 0) holding the subscription flags; the voice and whistle
   * settings live in the default preferences kept in sharedPref instead.
   */
  public static final String PREF_FILE = "MyPrfDB";
  private SharedPreferences sharedPref;

  private TTSManager ttsManager = null;
  private boolean isPaused = false;
  private boolean isCanceled = false;
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  private boolean resumeOnStart = false;
  private TextView textView;
  private ProgressBar progressBar;
  private int duration;
  private GifImageView gifImageView;
  String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
  private AdView mBottomBanner;
  private InterstitialAd mInterstitialAd;

  private SharedPreferences getPreferenceObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }

  private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref =
        getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
  }

  /**
   * A key that was never stored reads as false, so a missing flag counts as not subscribed and ads
   * are shown.
   */
  public boolean getSubscribeItemValueFromPref(String key) {
    return getPreferenceObject().getBoolean(key, false);
  }

  /**
   * commit() writes synchronously before returning.
   */
  public void saveSubscribeItemValueToPref(String key, boolean value) {
    getPreferenceEditObject().putBoolean(key, value).commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
    buttonInfo.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClases4Nivel1Entreno2(M3.this);
      }
    });

    // ejercicioNext is the name of the following exercise, spoken when the screen moves on to P4.
    ejercicioName = getResources().getString(R.string.z78);
    ejercicioDesc = getResources().getString(R.string.Desc_z78);
    // Asset file name, opened below and also passed to the detail screen.
    ejercicioGif = "z78.gif";
    ejercicioVideo = "P4JLDGwpY1w";
    ejercicioNext = getResources().getString(R.string.z01);

    ImageView image;
    image = findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_04);

    TextView titulo;
    titulo = findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    // The final local is captured by the click listeners, and the field copy serves the lifecycle
    // methods, which run outside onCreate.
    final GifImageView gifImageView = findViewById(R.id.gifImageView);
    this.gifImageView = gifImageView;
    // A read failure is caught here, so the countdown below still starts without an animation.
    try {
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ex) {
    }

    // Final copies so the anonymous info listener can capture them.
    final String titulo_f = ejercicioName;
    final String desc_f = ejercicioDesc;
    final String gif_f = ejercicioGif;
    final String video_f = ejercicioVideo;

    ImageView ejer3 = findViewById(R.id.ejer3);
    ejer3.setImageResource(R.drawable.ic_tool_8);

    LinearLayout info = findViewById(R.id.info);
    info.setOnClickListener(new LinearLayout.OnClickListener() {
      @Override public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent j = new Intent(M3.this, DetailActCls.class);
        j.putExtra("titulo", titulo_f);
        j.putExtra("desc", desc_f);
        j.putExtra("gif", gif_f);
        j.putExtra("video", video_f);
        startActivity(j);
      }
    });

    // Hides the five icons ejer11 through ejer15 in the shared layout.
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15;
    ejer11 = findViewById(R.id.ejer11);
    ejer11.setVisibility(View.GONE);
    ejer12 = findViewById(R.id.ejer12);
    ejer12.setVisibility(View.GONE);
    ejer13 = findViewById(R.id.ejer13);
    ejer13.setVisibility(View.GONE);
    ejer14 = findViewById(R.id.ejer14);
    ejer14.setVisibility(View.GONE);
    ejer15 = findViewById(R.id.ejer15);
    ejer15.setVisibility(View.GONE);

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Parsed to 35, so duration is 35 seconds; the initial timer therefore runs for 35000 ms.
    String timeSet = "35";
    duration = Integer.parseInt(timeSet) * 1;

    mBottomBanner = findViewById(R.id.av_bottom_banner);
    // Only the monthly flag decides whether the banner loads; the nested biyearly and yearly
    // checks set the same GONE visibility again.
    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
      setUpBottomBanner();
    } else {
      mBottomBanner.setVisibility(View.GONE);
      if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
        mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
          mBottomBanner.setVisibility(View.GONE);
        }
      }
    }

    ImageView continuar = findViewById(R.id.continuar);
    // Resumes after a pause by creating a new timer from timeRemaining, the last value stored by a
    // tick. The old timer is cancelled first so two timers never tick at once and overwrite
    // timeRemaining.
    continuar.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
          @Override public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // Progress runs from 100 down to 0 against the full duration, so a resumed timer
              // continues where the bar stopped: 35000/350 gives 100, and a pause at 20000 ms
              // gives 57.
              int progressRemaining = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progressRemaining);
              timeRemaining = millisUntilFinished;
            } else {
              // Pausing only sets a flag, so the running timer stops here on its next tick, within
              // about 100 ms, and timeRemaining keeps its last value.
              cancel();
            }
          }

          @Override public void onFinish() {
            onCountdownFinish();
          }
        }.start();
        // The "voz" setting defaults to true, so cues are spoken unless it was turned off.
        if (sharedPref.getBoolean("voz", true)) {
          String resume = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(resume);
        }
      }
    });

    ImageView pausa = findViewById(R.id.pausa);
    // The countdown is not cancelled directly; the flag makes the next tick cancel it.
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("voz", true)) {
          String stop = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(stop);
        }

        isPaused = true;
      }
    });

    ImageView left = findViewById(R.id.left);
    // Setting both flags makes the running timer cancel itself on its next tick instead of
    // updating this finished screen. overridePendingTransition(0, 0) switches screens without
    // animation.
    left.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          // Speaks the pause string followed by the current exercise name, whereas the right arrow
          // and onCountdownFinish speak ejercicioNext.
          String stop = getResources().getString(R.string.pausa) + ejercicioName;
          ttsManager.initQueue(stop);
        }

        Intent j = new Intent(M3.this, P3.class);
        startActivity(j);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView right = findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String stop = getResources().getString(R.string.pausa) + ejercicioNext;
          ttsManager.initQueue(stop);
        }

        Intent j = new Intent(M3.this, P4.class);
        startActivity(j);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView buttonClose = findViewById(R.id.buttonClose);
    // Opens the exit dialog and pauses; the countdown stays paused until the continue button is
    // tapped.
    buttonClose.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    ImageView button2 = findViewById(R.id.buttonShare);
    // Shares a plain-text link to the app's store page through the system chooser, pausing the
    // exercise first.
    button2.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
            "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        startActivity(Intent.createChooser(intent, "Share with"));
      }
    });

    progressBar = findViewById(R.id.progressBar);
    // Drawn rotated half a turn, so the bar empties toward the opposite end.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);
    // Created after the listeners above are attached; they only use it when tapped, which is after
    // onCreate has finished.
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // Countdown timer
    countDownTimer = new CountDownTimer(duration * 1000, 100) {
      // Same tick logic as the continue button's timer. On the first run the text reads 34999 /
      // 1000 = 34.
      @Override public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          int progressRemaining = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progressRemaining);
          timeRemaining = millisUntilFinished;
        } else {
          cancel();
        }
      }

      @Override public void onFinish() {
        onCountdownFinish();
      }
    }.start();

    //Instantiate an InterstitialAd object.
    mInterstitialAd = new InterstitialAd(getApplicationContext());

    // set the ad unit ID
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

    mInterstitialAd.isLoaded();

    // Loads a fresh interstitial after each one is closed, so a later exit has one ready.
    mInterstitialAd.setAdListener(new AdListener() {
      @Override public void onAdClosed() {
        requestNewInterstitial();
      }
    });

    requestNewInterstitial();
  }

  /**
   * Auto-resume taps the continue button in code, which restarts from timeRemaining and speaks the
   * resume cue.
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
   * Only a countdown that was running is marked for auto-resume; one already paused by the user
   * stays paused after returning.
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
   * super is not called, so Back does not leave the screen; it opens the exit dialog and pauses
   * instead.
   */
  @Override public void onBackPressed() {
    new DialogCerrarRutina(M3.this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * Shared end of a full countdown: bar to 0, an optional whistle under the "pito" setting, a
   * spoken next-exercise cue, then the same move to P4 as the right arrow.
   */
  private void onCountdownFinish() {
    progressBar.setProgress(0);
    if (sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());
    }

    if (sharedPref.getBoolean("voz", true)) {
      String resume = getResources().getString(R.string.pausa) + ejercicioNext;
      ttsManager.initQueue(resume);
    }

    Intent j = new Intent(M3.this, P4.class);
    startActivity(j);
    overridePendingTransition(0, 0);
    finish();
  }

  /**
   * All work happens in the constructor, which builds and shows the dialog; callers keep no
   * reference to the object.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // A cancelable dialog can be dismissed with Back or an outside tap, which leaves isPaused
      // set.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.dialog_cerrar_rutina);

      ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          dialog.dismiss();
        }
      });

      // finishAffinity closes the activities in this task before C4N1E2 is started. The
      // interstitial is shown only when the monthly flag is false; the else branch reads the other
      // flags and discards the results.
      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          finishAffinity();
          Intent intent = new Intent(getApplicationContext(), C4N1E2.class);
          startActivity(intent);
          // Subscribers exit without the interstitial
          if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mInterstitialAd.show();
          } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
              getSubscribeItemValueFromPref(SubsActivity.yearlyId);
            }
          }

          isCanceled = true;
        }
      });

      // Only dismisses the dialog; isPaused stays true, so the countdown restarts only through the
      // continue button.
      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }

  /**
   * Loads the bottom banner with the test-device request; the listener callbacks do nothing.
   */
  private void setUpBottomBanner() {
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(new AdListener() {
      @Override public void onAdLoaded() {
      }

      @Override public void onAdClosed() {
      }
    });
  }

  /**
   * The lifecycle overrides below forward resume, pause and destroy to the banner, so it is paused
   * while the screen is not in the foreground.
   */
  @Override public void onResume() {
    super.onResume();
    if (mBottomBanner != null) {
      mBottomBanner.resume();
    }
  }

  @Override public void onPause() {
    super.onPause();
    if (mBottomBanner != null) {
      mBottomBanner.pause();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }

  // Loads a new interstitial ad
  private void requestNewInterstitial() {
    // Built the same way as the banner request, with the same test device ID.
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    mInterstitialAd.loadAd(adRequest);
  }
}
