/*
 * Runs a rest countdown between two exercises: it shows the upcoming exercise's title and looping
 * GIF, counts down with a text timer and a reversed progress bar, then optionally whistles, speaks
 * the next exercise name and opens the next exercise screen. The fields isPaused and isCanceled
 * are shared by every click handler and both timer callbacks. Each tick checks them and cancels
 * its own timer if either is set, while the continue button builds a fresh timer from the last
 * recorded timeRemaining. onStop and onStart pass the countdown across backgrounding through
 * resumeOnStart. Banner and interstitial ads depend on subscription booleans stored in the
 * PREF_FILE preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10  extends AppCompatActivity {
  private GifImageView gifImageView;
  private TextView textView;
  /**
   * Countdown length in seconds; it also scales the progress bar, since millis / (duration * 10)
   * maps the full time onto 0..100.
   */
  private int duration;
  private ProgressBar progressBar;

  private AdView mBottomBanner;
  private InterstitialAd mInterstitialAd;
  /**
   * Name of the preferences file whose boolean keys are subscription product ids.
   */
  public static final String PREF_FILE = "MyPrfDB";
  public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

  /**
   * The upcoming exercise; its name is spoken when the rest ends or when skipping forward.
   */
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif ;
  String ejercicioVideo;

  /**
   * The previous exercise's name, spoken when going back.
   */
  String ejercicio0Name;


  private SharedPreferences getPreferenceObject() {
    // Mode 0 is Context.MODE_PRIVATE.
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }

  private SharedPreferences.Editor getPreferenceEditObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
  }

  public boolean getSubscribeItemValueFromPref(String productID) {
    return getPreferenceObject().getBoolean(productID, false);
  }

  public void saveSubscribeItemValueToPref(String productID, boolean value) {
    // commit() writes synchronously; its boolean result is not checked.
    getPreferenceEditObject().putBoolean(productID, value).commit();
  }

  private SharedPreferences sharedPref;
  private TTSManager ttsManager = null;

  /**
   * Set by every action that stops or leaves the countdown; the next tick sees it and cancels the
   * running timer.
   */
  private boolean isPaused = false;
  /**
   * Set when leaving this screen, so onStop does not arm an automatic resume.
   */
  private boolean isCanceled = false;
  /**
   * Last millisecond value seen by a running tick, and the starting length of the timer that
   * continue builds.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop only when the countdown was running, so that onStart resumes it once.
   */
  private boolean resumeOnStart = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Locked to portrait, so rotation never recreates the activity mid-countdown.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

    ejercicio0Name = getResources().getString(R.string.barra_m7_5);

    ejercicioName = getResources().getString(R.string.barra_m7_22);

    ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_22);

    ejercicioGif = "barra_m7_22.gif";

    ejercicioVideo = "G82bd1oOk1E";
    TextView titulo = (TextView) findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);

    try {
      // A missing GIF asset leaves the view empty without stopping the screen.
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ignored) {
    }

    //ic_ejercicios tile
    ImageView tileImage = (ImageView) findViewById(R.id.ejer10);
    tileImage.setImageResource(R.drawable.ic_ejercicios);
    int color = ContextCompat.getColor(getApplicationContext(),R.color.colorRojo);
    // SRC_IN recolours the icon's opaque pixels with colorRojo.
    tileImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);

    //Main Image
    ImageView mainImage = (ImageView) findViewById(R.id.image);
    mainImage.setImageResource(R.drawable.clases_b_09);

    //InfoClases
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String gifName = ejercicioGif;
    final String videoName = ejercicioVideo;

    LinearLayout infoB = (LinearLayout) findViewById(R.id.info);
    infoB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        // Setting isPaused before the detail screen covers this one means onStop does not arm
        // resumeOnStart, so on return the countdown stays paused until continue is tapped.
        isPaused = true;
        Intent mainIntent = new Intent(Pause_10.this, DetailActCls.class);
        mainIntent.putExtra("titulo", titu);
        mainIntent.putExtra("desc", des);
        mainIntent.putExtra("gif", gifName);
        mainIntent.putExtra("video", videoName);
        startActivity(mainIntent);
      }
    });

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    // Only the monthly flag decides: when true, the banner is hidden (the nested checks set the
    // same visibility); when false, an ad is requested whatever the other two flags hold.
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

    TextView text = (TextView) findViewById(R.id.textPausa);
    text.setText(R.string.preparate);
    // The default preferences hold the "pito" and "voz" booleans read below, each treated as true
    // when absent.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    duration = Integer.parseInt("60");
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Rotating 180 degrees mirrors the bar, so it drains from the opposite side as progress falls.
    progressBar.setRotation(180f);
    textView = (TextView) findViewById(R.id.timer);
    ttsManager = new TTSManager();
    ttsManager.init(this);
    // 60 * 1000 = 60000 ms.
    long duracion = duration * 1000;

    ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
    infoClases.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClase9Entreno12(Pause_10.this);
      }
    });

    // The timer ticks every 100 ms. With 45000 ms left, the text shows 45000 / 1000 = 45 and the
    // bar shows 45000 / 600 = 75. A pause therefore takes effect at the next tick, up to 100 ms
    // later, and timeRemaining keeps the value from the last running tick.
    countDownTimer = new CountDownTimer(duracion,100) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          int i = (int) (millisUntilFinished / (duration*10));
          progressBar.setProgress(i);
          timeRemaining = millisUntilFinished;
        } else {
          cancel();
        }
      }

      @Override
      public void onFinish() {
        if (sharedPref.getBoolean("pito", true)) {
          SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
          String voz = ejercicioName;
          ttsManager.initQueue(voz);
        }
        progressBar.setProgress(0);
        Intent mainIntent = new Intent(Pause_10.this, MainActivity10.class);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        // finishAffinity closes this activity and those below it in the task, so Back from the
        // next exercise does not return here.
        finishAffinity();
      }
    }.start();

    ImageView close = (ImageView) findViewById(R.id.buttonClose);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
      }

    });

    ImageView continuar = (ImageView) findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (sharedPref.getBoolean("voz", true)) {
          // Continue speaks a spoken cue, restarts the GIF, clears both flags and rebuilds the
          // timer from timeRemaining. The bar still divides by the full duration, so 30000 ms left
          // resumes at 50.
          String voz = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(voz);
        }
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // The old timer is cancelled first and a new one is started with the time left, so
        // tapping continue while the countdown is still running leaves only one timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // These callbacks repeat the first timer's. A change to the tick or finish behaviour has
        // to be made in both places.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

          public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              int i = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(i);
              timeRemaining = millisUntilFinished;
            } else {
              cancel();
            }
          }

          public void onFinish() {
            if (sharedPref.getBoolean("pito", true)) {
              SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String voz = ejercicioName;
                ttsManager.initQueue(voz);
            }
            progressBar.setProgress(0);
            Intent mainIntent = new Intent(Pause_10.this, MainActivity10.class);
            startActivity(mainIntent);
            overridePendingTransition(0, 0);
            finishAffinity();
          }
        }.start();
      }
    });

    ImageView pausa = (ImageView) findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        // Pausing only sets the flag; the running timer cancels itself on its next tick, and
        // timeRemaining holds the point to resume from.
        isPaused = true;
        if (sharedPref.getBoolean("voz", true)) {
          String voz = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(voz);
        }
      }
    });

    ImageView atras = (ImageView) findViewById(R.id.left);
    atras.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Both flags are set so the old timer cancels on its next tick and onStop does not arm a
        // resume. finish(), unlike the timer's finishAffinity, leaves earlier activities on the
        // stack.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String voz = ejercicio0Name;
          ttsManager.initQueue(voz);
        }
        Intent mainIntent = new Intent(Pause_10.this, MainActivity9.class);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView adelante = (ImageView) findViewById(R.id.right);
    adelante.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Skips the rest of the pause and goes straight to the next exercise, speaking its name as
        // the normal finish does.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String voz = ejercicioName;
          ttsManager.initQueue(voz);
        }
        Intent mainIntent = new Intent(Pause_10.this, MainActivity10.class);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    //InterstitialAd
    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    mInterstitialAd.isLoaded();
    // Each time an interstitial closes, a new one is requested so that one can be loaded for the
    // next exit.
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        requestNewInterstitial();
      }
    });
    // First load, so an interstitial can be ready by the time the exit dialog is used.
    requestNewInterstitial();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The GIF restarts on every return to the foreground, even when the countdown stays paused.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        // Reuses the continue handler, which speaks its cue and rebuilds the timer from
        // timeRemaining.
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Only a countdown that was running is frozen and marked for resume. An explicit pause, an
    // open dialog or navigation leaves resumeOnStart false. The timer is cancelled at once rather
    // than waiting for a tick.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {
    // Back opens the exit confirmation and pauses. Dismissing that dialog does not resume; the
    // user taps continue.
    new DialogCerrarRutina(this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  private void requestNewInterstitial() {
    // Both the interstitial and the banner build their requests with DEVICE_ID added as a test
    // device.
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    mInterstitialAd.loadAd(adRequest);
  }

  private void setUpBottomBanner() {
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        // Called when an ad is loaded.
      }

      @Override
      public void onAdClosed() {
        // Called when the user is about to return to the application after
        // clicking on an ad.
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The null checks mirror the banner lookup in onCreate; pause, resume and destroy keep the
    // AdView in step with the activity lifecycle.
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
   * An inner, non-static class, so its handlers use this activity's preferences, interstitial,
   * isCanceled, startActivity and finish.
   */
  private class DialogCerrarRutina {

    private DialogCerrarRutina(final Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      final ImageView closeImage = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

      closeImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Exit opens the workout overview screen and shows the interstitial only when the
          // monthly flag is false; the nested calls for the other flags discard their results.
          Intent mainIntent = new Intent(getApplicationContext(), Clase9ActivityEntreno12.class);
          startActivity(mainIntent);
          if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
              getSubscribeItemValueFromPref(SubsActivity.yearlyId);
            }
          } else {
            mInterstitialAd.show();
          }
          // Marking the countdown cancelled before finish() keeps onStop from arming a resume.
          isCanceled = true;
          dialog.dismiss();
          finish();
        }
      });

      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Continue only closes the dialog; the countdown paused by the close or Back action
          // stays paused until the continue button on the screen is tapped.
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }
}
