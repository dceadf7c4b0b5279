/*
 * Shows a 60-second rest countdown before one exercise, with its looping GIF, a progress bar,
 * spoken cues and an ad banner that is shown unless a subscription flag is stored. A
 * CountDownTimer ticks every 100 ms while the shared isPaused and isCanceled flags are clear;
 * actions that set isPaused make the next tick call cancel(), and the continue button builds a new
 * timer from timeRemaining. When a timer finishes, it optionally whistles and speaks the exercise
 * name, then opens the workout screen and finishes the activities below it. The arrow buttons jump
 * to the previous or next workout screen, and onStop and onStart pause and resume a running
 * countdown across visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
  /**
   * Rest length in seconds, set to 60 in onCreate; it sets the first timer's length and scales the
   * progress bar for every timer.
   */
  private int duration;
  private ProgressBar progressBar;
  private TextView textView;
  private SharedPreferences sharedPref;
  private TTSManager ttsManager = null;
  private boolean isPaused = false;
  private boolean isCanceled = false;
  private GifImageView gifImageView;
  /**
   * Last millisUntilFinished seen by an unpaused tick; the continue button restarts the countdown
   * from this value.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop only when the countdown was running, so that onStart resumes it.
   */
  private boolean resumeOnStart = false;
  /**
   * Spoken when the left arrow goes back; here it is read from the same string resource as
   * ejercicioName.
   */
  String ejercicio0Name;
  String ejercicioName;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicioDesc;
  private AdView mBottomBanner;
  /**
   * Private preferences file holding the subscription booleans, separate from the default
   * preferences that hold the sound and voice settings.
   */
  public static final String PREF_FILE = "MyPrfDB";
  public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

  //For In Apps
  private SharedPreferences getPreferenceObject() {
    // Mode 0 is Context.MODE_PRIVATE.
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }
  private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
  }
  public boolean getSubscribeItemValueFromPref(String key) {
    // A missing key reads as false, so a flag that was never stored counts as not subscribed.
    return getPreferenceObject().getBoolean(key, false);
  }
  public void saveSubscribeItemValueToPref(String key, boolean value) {
    // commit() writes synchronously on the calling thread.
    getPreferenceEditObject().putBoolean(key, value).commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

    ejercicio0Name = getResources().getString(R.string.barra_m8_2);
    ejercicioName = getResources().getString(R.string.barra_m8_2);
    ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
    ejercicioGif = "barra_m8_2.gif";
    ejercicioVideo = "ePEQpEVbALU";

    final TextView title = findViewById(R.id.titulo);
    title.setText(ejercicioName);

    gifImageView = findViewById(R.id.gifImageView);
    // If the asset can't be read, the IOException is swallowed, the GIF view stays empty and the
    // rest of setup still runs.
    try {
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ignored) {
    }

    final ImageView preview = findViewById(R.id.ejer24);
    preview.setImageResource(R.drawable.ic_ejercicios);
    // SRC_IN keeps the icon's shape from its alpha and replaces its colour with the tint.
    preview.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    final ImageView image = findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_b_09);

    // Final copies so the anonymous click listener below can capture them.
    final String titulo = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;
    final LinearLayout info = findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        // The running timer sees this flag on its next tick and cancels; per onStart, the
        // countdown stays frozen after the detail screen closes.
        isPaused = true;
        final Intent intent = new Intent(Pause_24.this, DetailActCls.class);
        intent.putExtra("titulo", titulo);
        intent.putExtra("desc", desc);
        intent.putExtra("gif", gif);
        intent.putExtra("video", video);
        startActivity(intent);
      }
    });

    mBottomBanner = findViewById(R.id.av_bottom_banner);

    // Any active subscription hides the banner
    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
        || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
        || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
      mBottomBanner.setVisibility(View.GONE);
    } else {
      setUpBottomBanner();
    }

    final TextView preparate = findViewById(R.id.textPausa);
    preparate.setText(R.string.preparate);

    // Holds the "pito" (whistle) and "voz" (voice) flags; both default to true when absent.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    String durationValue = "60";
    duration = Integer.parseInt(durationValue);
    progressBar = findViewById(R.id.progressBar);
    // Flips the bar so it drains in the opposite direction.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);
    ttsManager = new TTSManager();
    ttsManager.init(this);

    // Computed in int and widened to long: 60 * 1000 = 60000 ms.
    final long millisInFuture = duration * 1000;

    final ImageView infoClases = findViewById(R.id.buttonInfoClases);
    infoClases.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClase9Entreno5(Pause_24.this);
      }
    });

    // 100 ms ticks make the bar move smoothly while the text changes once a second.
    countDownTimer = new CountDownTimer(millisInFuture, 100) {
      public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
          // Integer division floors, so 45900 ms shows "45".
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // Scales to a fraction of the full rest: 45000 ms / (60 * 10) = 75, and 60000 ms gives
          // 100.
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished;
        } else {
          // The last unpaused value stays in timeRemaining, so a later resume continues from
          // there.
          cancel();
        }
      }

      public void onFinish() {
        if (sharedPref.getBoolean("pito", true)) {
          SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
          final String vozText = ejercicioName;
          ttsManager.initQueue(vozText);
        }
        progressBar.setProgress(0);
        final Intent intent = new Intent(Pause_24.this, MainActivity24.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishes this activity and those below it in the task that share its affinity, so back
        // does not return to earlier rest screens.
        finishAffinity();
      }
    }.start();

    final ImageView closeAct = findViewById(R.id.buttonClose);
    closeAct.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog's constructor shows it, so creating the object is enough.
        final Pause_24.DialogCerrarRutina dialogCerrarRutina = new Pause_24.DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    final ImageView buttonShare = findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;

        // Offers a plain-text link to the app's store page through the system chooser.
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        startActivity(Intent.createChooser(share, "Share with"));
      }
    });

    final ImageView continuar = findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (sharedPref.getBoolean("voz", true)) {
          final String siguiente = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(siguiente);
        }
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // Resuming starts a new timer from the last stored remaining time, after cancelling the
        // previous one. Both flags must be cleared first, or the new timer would cancel on its
        // first tick.
        final long remainingTime = timeRemaining;
        // Cancels the previous timer so that two timers never tick and write timeRemaining at
        // once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The bar still divides by the full duration, so it picks up where it stopped: 30000 ms
        // remaining gives 30000 / 600 = 50.
        countDownTimer = new CountDownTimer(remainingTime, 100) {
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

          // Same end-of-rest behaviour as the first timer: optional whistle and voice, then open
          // the workout screen and finish the stack.
          public void onFinish() {
            if (sharedPref.getBoolean("pito", true)) {
              SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                final String vozText = ejercicioName;
                ttsManager.initQueue(vozText);
            }
            progressBar.setProgress(0);
            final Intent intent = new Intent(Pause_24.this, MainActivity24.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finishAffinity();
          }
        }.start();
      }
    });

    final ImageView pausa = findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        // Only the flag changes here; the timer cancels itself on its next tick and continue
        // restarts it.
        isPaused = true;
        if (sharedPref.getBoolean("voz", true)) {
          // This local string shadows the pausa view inside the listener.
          final String pausa = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(pausa);
        }
      }
    });

    final ImageView left = findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both flags are set first so any tick that arrives before finish() cancels the timer
        // rather than updating a closing screen.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          final String vozText = ejercicio0Name;
          ttsManager.initQueue(vozText);
        }
        // Goes back to the previous exercise's workout screen; finish() closes only this activity,
        // unlike finishAffinity() at the end of a countdown.
        final Intent intent = new Intent(Pause_24.this, MainActivity23.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    final ImageView right = findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Skips the rest of the countdown and opens the same screen the timer would open at zero.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          final String vozText = ejercicioName;
          ttsManager.initQueue(vozText);
        }
        final Intent intent = new Intent(Pause_24.this, MainActivity24.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Restarts the animation and resumes a countdown onStop paused. After returning from the
    // detail or info screen, the countdown stays paused until continue is pressed.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Only a running countdown is marked for resume; one paused by the user stays paused after
    // returning.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();
  }

  /**
   * Asks whether to leave the routine; it is cancelable, so back or an outside tap dismisses it.
   * Dismissing leaves isPaused set, so the countdown stays frozen until continue is pressed.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
      final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
      final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
      final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Marks the countdown cancelled, closes this screen and opens the class overview screen
          // instead of moving on to the next exercise.
          isCanceled = true;
          finish();
          startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno5.class));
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

  @Override
  public void onBackPressed() {
    // Back does not leave directly; it shows the exit dialog and pauses the countdown.
    final Pause_24.DialogCerrarRutina dialogCerrarRutina = new Pause_24.DialogCerrarRutina(Pause_24.this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  private void setUpBottomBanner() {
    // Builds the request with DEVICE_ID registered as a test device, then loads it into the
    // banner.
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    // The banner's pause, resume and destroy are forwarded from the activity lifecycle, including
    // when the banner was hidden for subscribers.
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
