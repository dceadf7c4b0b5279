/*
 * Runs one timed exercise screen of a workout sequence: it shows a title, an animated GIF read
 * from assets, and a 35-second countdown with a progress bar and optional spoken and whistle cues.
 * Every button and lifecycle hook shares two flags, isPaused and isCanceled; the countdown
 * callbacks check them on each tick and cancel themselves, while timeRemaining keeps the last
 * ticked value so the continue button can rebuild the timer from there. onStop and onStart pause
 * and resume a running countdown through resumeOnStart and a simulated continue click. When time
 * runs out, or an arrow is pressed, the screen opens the next (P6) or previous (P5) screen and
 * finishes; the exit dialog opens C5N3E14 instead. Subscription flags in a private preferences
 * file decide whether the banner and exit interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

  /**
   * Name of the preferences file that holds subscription flags keyed by product id. It is separate
   * from the default preferences, which hold the "voz" and "pito" settings.
   */
  public static final String PREF_FILE = "MyPrfDB";
  /**
   * Registered as a test device on the banner's ad request.
   */
  public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

  /**
   * Exercise data fixed in onCreate. The first four values are forwarded to the detail screen, and
   * ejercicioNext is the name spoken when moving on to P6.
   */
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicioNext;
  private GifImageView gifImageView;

  private TTSManager ttsManager = null;
  /**
   * isPaused makes the countdown stop at its next tick. isCanceled also marks that the screen is
   * leaving, so onStop does not arm a resume.
   */
  private boolean isPaused = false;
  private boolean isCanceled = false;
  private ProgressBar progressBar;
  private TextView textView;
  /**
   * Exercise length in seconds, set to 35. It also sets the progress divisor: millis / (duration *
   * 10) maps the full time to 100.
   */
  private int duration;
  /**
   * Milliseconds left as of the last tick that ran with neither flag set. The continue button
   * restarts the timer from this value.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
   */
  private boolean resumeOnStart = false;

  private SharedPreferences sharedPref;

  private InterstitialAd mInterstitialAd;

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
   * Returns false for any product id that was never saved.
   */
  public boolean getSubscribeItemValueFromPref(String skuId) {
    SharedPreferences pref = getPreferenceObject();
    boolean result = pref.getBoolean(skuId, false);
    return result;
  }

  /**
   * commit writes synchronously, and its boolean success result is discarded.
   */
  public void saveSubscribeItemValueToPref(String skuId, boolean value) {
    getPreferenceEditObject().putBoolean(skuId, value).commit();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
    buttonInfoClases.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Any control that opens something over the screen stops the GIF and sets isPaused. The
        // countdown then cancels at its next tick and stays stopped until continue is pressed.
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClases5Nivel3Entreno14(M5.this);
      }
    });

    ejercicioName = getResources().getString(R.string.z45);
    ejercicioDesc = getResources().getString(R.string.Desc_z45);
    ejercicioGif = "z45.gif";
    ejercicioVideo = "Gd_n6VHpwJQ";
    ejercicioNext = getResources().getString(R.string.z11);

    ImageView imageView = (ImageView) findViewById(R.id.image);
    imageView.setImageResource(R.drawable.clases_05);

    TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
    nombreEjercicio.setText(ejercicioName);

    // The whole GIF asset is copied into a byte array before the animation starts. If opening or
    // reading fails, the IOException is caught and the view gets no bytes, but the rest of the
    // screen still works.
    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    InputStream inputStream = null;
    byte[] bytes = new byte[0];
    try {
      inputStream = getAssets().open(ejercicioGif);
      bytes = IOUtils.toByteArray(inputStream);
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException e) {}

    // Final copies, so that the anonymous click listener can capture them.
    final String title = ejercicioName;
    final String description = ejercicioDesc ;
    final String gifFile = ejercicioGif;
    final String videoId = ejercicioVideo;

    ImageView imageView1 = (ImageView) findViewById(R.id.ejer5);
    imageView1.setImageResource(R.drawable.ic_tool_8);

    LinearLayout info = (LinearLayout) findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(M5.this, DetailActCls.class);
        intent.putExtra("titulo", title);
        intent.putExtra("desc",description);
        intent.putExtra("gif", gifFile);
        intent.putExtra("video", videoId);
        startActivity(intent);
      }
    });

    // The voice and whistle settings are read from the default preferences here. Both count as on
    // (true) when they were never set.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Parsing the literal gives 35 seconds.
    duration = Integer.parseInt("35");

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    // Only the monthly flag decides visibility. When it is true, the banner is hidden whatever the
    // other two flags hold; otherwise an ad request is loaded into it.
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

    ImageView continuar = (ImageView) findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        long countdown = timeRemaining;
        // Any live timer is cancelled, and a fresh one restarts from the time saved by the last
        // tick. timeRemaining stays 0 until the first tick has run.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countdown, 100) {

          public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // Worked example with duration 35: the divisor is 350, so 35000 ms gives 100, 17500
              // ms gives 50, and 349 ms or less gives 0. The label truncates to whole seconds, so
              // 34999 ms reads 34.
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished;
            } else {
              // A set flag ends this timer from inside its own tick, and timeRemaining keeps the
              // previous tick's value for a later resume.
              cancel();
            }
          }

          public void onFinish() {
            onCountdownFinish();
          }
        }.start();

        // The voice cue is queued only after the new timer has started.
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(text);
        }
      }
    });

    ImageView pausa = (ImageView) findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(text);
        }
        // isPaused is set after the cue is queued. Stopping happens at the timer's next tick, not
        // immediately.
        isPaused = true;
      }
    });

    ImageView izquierda = (ImageView) findViewById(R.id.left);
    izquierda.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Both flags are set before navigating, so a tick that still arrives cancels the timer
        // instead of updating this finishing screen. The spoken text is the pause string plus this
        // exercise's name, and P5 opens with no transition animation.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.pausa) + ejercicioName;
          ttsManager.initQueue(text);
        }
        Intent intent = new Intent(M5.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView derecha = (ImageView) findViewById(R.id.right);
    derecha.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Mirrors the left arrow but goes to P6 and speaks the next exercise's name. This is the
        // same cue and target that onCountdownFinish uses when time runs out.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.pausa) + ejercicioNext;
          ttsManager.initQueue(text);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Constructing the dialog object shows the dialog right away; the reference is not kept.
        new M5.DialogCerrarRutina(M5.this);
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
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share with"));
      }
    });

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Rotated 180 degrees, so the bar fills from the opposite end.
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);

    // The TTS manager is created after the listeners are registered. The listeners use it only on
    // a click, which cannot happen before onCreate returns.
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // For the first run, 35 * 1000 = 35000 ms. Later runs come from the continue button using
    // timeRemaining.
    long countdown = duration * 1000;
    countDownTimer = new CountDownTimer(countdown, 100) {

      public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished;
        } else {
          cancel();
        }
      }

      public void onFinish() {
        onCountdownFinish();
      }
    }.start();

    // The interstitial is requested at creation and requested again each time one is closed, so a
    // new ad is loading for the next show.
    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    mInterstitialAd.isLoaded();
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
    // The animation follows visibility. A countdown running when the activity stopped was paused by
    // onStop and resumes here.
    gifImageView.startAnimation();
    // The flag is cleared before the click, so a later onStart resumes only if another onStop
    // armed it again. The simulated click also replays the continue voice cue when voice is on.
    if (resumeOnStart) {
        resumeOnStart = false;
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Only a running countdown, with neither flag set, is remembered. A user pause or a leaving
    // screen is left as it is. The timer is cancelled directly here rather than waiting for its
    // next tick.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {
    // Back does not leave directly. It shows the exit confirmation and pauses the GIF and
    // countdown.
    new M5.DialogCerrarRutina(this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * Builds and shows the exit confirmation from its constructor and holds no state of its own. The
   * cross and continue buttons only dismiss it, so the countdown stays paused until the screen's
   * continue control is pressed.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      //usamos la ventana sin barra de titulo
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // hacemos la ventana transparente en los bordes
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      //le indicamos el layout a utilizar
      dialog.setContentView(R.layout.dialog_cerrar_rutina);
      //obtenermos los elementos que tenemos que cargar en código
      ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
      Button buttonCntinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
      //accion cerrar
      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      //accion salir
      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The routine screen C5N3E14 is started before the ad check and before this screen
          // finishes.
          startActivity(new Intent(getApplicationContext(), C5N3E14.class));
          // The interstitial is shown only when the monthly flag is false. The timer is cancelled,
          // the dialog dismissed and this activity finished.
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
      //accion continuar
      buttonCntinuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  /**
   * Called by whichever timer instance reaches its end. It zeroes the bar, plays the whistle and
   * voice cues if enabled, then moves to P6 and finishes this screen.
   */
  private void onCountdownFinish() {
    progressBar.setProgress(0);
    if (sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());
    }
    if (sharedPref.getBoolean("voz", true)) {
      String text = getResources().getString(R.string.pausa) + ejercicioNext;
      ttsManager.initQueue(text);
    }
    Intent intent = new Intent(M5.this, P6.class);
    startActivity(intent);
    overridePendingTransition(0, 0);
    finish();
  }

  private AdView mBottomBanner;

  /**
   * The banner listener overrides only call super and add no behaviour.
   */
  private void setUpBottomBanner() {
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The banner is read in onCreate, so these lifecycle forwards skip it only if the view lookup
    // returned null.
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
   * Each interstitial request registers the same test device string as the banner request.
   */
  private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
            .build();
    mInterstitialAd.loadAd(adRequest);
  }
}
