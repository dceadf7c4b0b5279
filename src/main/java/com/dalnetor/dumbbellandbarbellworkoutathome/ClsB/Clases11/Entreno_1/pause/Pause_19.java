/*
 * A sixty-second rest countdown shown before one exercise, with its title, description and
 * animated GIF loaded from resources and assets. A timer updates a seconds label and a rotated
 * progress bar every 100 ms; when it finishes it can whistle and speak the exercise name, then
 * opens MainActivity19 and closes the task below it. The pause, info, detail, share and close
 * controls set isPaused, and the next tick then cancels the timer. The continue control builds a
 * new timer from timeRemaining. onStop and onStart use resumeOnStart to halt a running timer while
 * hidden and restart it through the continue control.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {
  /**
   * Default preferences, read only for the "pito" (whistle) and "voz" (voice) switches, both
   * treated as on when missing.
   */
  private SharedPreferences sharedPref;

  /**
   * Private file holding the subscription flags, separate from the default preferences used for
   * sound settings.
   */
  public static final String PREF_FILE = "MyPrfDB";

  private TTSManager ttsManager = null;
  /**
   * Each tick checks isPaused and isCanceled; if either is true the tick cancels the timer instead
   * of updating the screen.
   */
  private boolean isPaused = false;
  private boolean isCanceled = false;

  private ProgressBar progressBar;
  /**
   * Total rest length in seconds, also the divisor base for the progress value.
   */
  private int duration;
  private TextView textView;
  private GifImageView gifImageView;

  /**
   * Milliseconds left at the last tick that updated the screen; the continue control starts its
   * new timer from this value.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop only when a running timer was interrupted, so onStart resumes it.
   */
  private boolean resumeOnStart = false;

  /**
   * Mode 0 is MODE_PRIVATE.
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
   * A missing key reads as false, so an unknown item counts as not subscribed.
   */
  public boolean getSubscribeItemValueFromPref(String itemId) {
    return getPreferenceObject().getBoolean(itemId, false);
  }

  public void saveSubscribeItemValueToPref(String itemId, boolean value) {
    // commit() writes synchronously before returning.
    getPreferenceEditObject().putBoolean(itemId, value).commit();
  }

  /**
   * ejercicio0Name is spoken when moving back to the previous exercise; ejercicioName is spoken
   * when moving forward or when the rest ends.
   */
  String ejercicio0Name;
  String ejercicioGif;
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioVideo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

    ejercicio0Name = getResources().getString(R.string.barra_m3_17);
    ejercicioName = getResources().getString(R.string.man_m3_11);
    ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
    ejercicioGif = "man_m3_11.gif";
    ejercicioVideo = "HzSHOATeY6s";

    final TextView TextoTitulo = (TextView) findViewById(R.id.titulo);
    TextoTitulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    try {
      // The whole GIF asset is read into memory; if it can't be opened, the IOException is caught
      // and setup continues with no animation.
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ex) {
    }

    ImageView ejer = (ImageView) findViewById(R.id.ejer19);
    ejer.setImageResource(R.drawable.ic_ejercicios);
    ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
        PorterDuff.Mode.SRC_IN);

    ImageView mIcon = (ImageView) findViewById(R.id.image);
    mIcon.setImageResource(R.drawable.clases_b_09);

    // Final copies so the anonymous click listener can capture them.
    final String titulo = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;

    final LinearLayout detalles = (LinearLayout) findViewById(R.id.info);
    // Opening the detail screen pauses the timer, so coming back leaves it stopped until continue
    // is pressed.
    detalles.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(Pause_19.this, DetailActCls.class);
        intent.putExtra("titulo", titulo);
        intent.putExtra("desc", desc);
        intent.putExtra("gif", gif);
        intent.putExtra("video", video);
        startActivity(intent);
      }
    });

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

    // The banner is hidden when the monthly flag is set; in every other case an ad is requested.
    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
      mBottomBanner.setVisibility(View.GONE);
      if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
        mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
          mBottomBanner.setVisibility(View.GONE);
        }
      }
    } else {
      setUpBottomBanner();
    }

    TextView TextoPausa = (TextView) findViewById(R.id.textPausa);

    TextoPausa.setText(R.string.preparate);

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    String durEntreno = "60";

    // duration is 60 seconds.
    duration = Integer.parseInt(durEntreno);

    progressBar = findViewById(R.id.progressBar);
    // Rotated 180 degrees, so the filled part shrinks toward the opposite end as progress falls.
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);

    ttsManager = new TTSManager();
    // Spoken lines are queued through initQueue on this manager.
    ttsManager.init(this);

    // 60 * 1000 = 60000 ms.
    long Tiempo = duration * 1000;

    ImageView ButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
    ButtonInfo.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        // The dialog displays itself when constructed; the timer pauses on its next tick.
        DialogInfoClase9Entreno3 dialogInfoClase9Entreno3 = new DialogInfoClase9Entreno3(Pause_19.this);
      }
    });

    // Ticks every 100 ms; the same tick and finish logic is repeated in the continue handler, so a
    // change must be made in both.
    countDownTimer = new CountDownTimer(Tiempo, 100) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Pausing takes effect only here, on the next tick, and timeRemaining keeps the last live
        // value.
        if (!isPaused && !isCanceled) {
          // Integer division truncates, so 59900 ms shows 59.
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // Divisor is duration * 10 = 600 ms per step, so 60000 ms gives 100 and 30000 ms gives
          // 50.
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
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
          String ejercicioName = Pause_19.this.ejercicioName;
          ttsManager.initQueue(ejercicioName);
        }
        progressBar.setProgress(0);

        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finishAffinity also closes the activities below this one in the task, so going back from
        // the next exercise does not return here.
        finishAffinity();
      }
    }.start();

    ImageView ButtonCerrar = (ImageView) findViewById(R.id.buttonClose);
    ButtonCerrar.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Constructing the dialog shows it; the timer is paused behind it.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    ImageView ButtonCompartir = (ImageView) findViewById(R.id.buttonShare);
    ButtonCompartir.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        // Sharing pauses the timer; it stays paused after returning until continue is pressed.
        isPaused = true;

        Intent countIntent = new Intent(Intent.ACTION_SEND);
        countIntent.setType("text/plain");

        countIntent.putExtra(
            Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                + "com.dalnetor.dumbbellandbarbellworkoutathome");

        startActivity(Intent.createChooser(countIntent, "Share with"));
      }
    });

    ImageView ButtonPlay = (ImageView) findViewById(R.id.continuar);
    ButtonPlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Speaks the resume cue only when the voice switch is on.
        if (sharedPref.getBoolean("voz", true)) {
          String sn_Weiter = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(sn_Weiter);
        }
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // duration stays 60, so progress from the new timer is still measured against the full
        // rest length.
        long Tiempo = timeRemaining;

        // A new timer replaces the previous one, which is cancelled first.
        if (countDownTimer != null) {
            // Cancelling first stops the old timer from ticking alongside the new one.
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(Tiempo, 100) {
          @Override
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

          @Override
          public void onFinish() {
            if (sharedPref.getBoolean("pito", true)) {
              SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String ejercicioName = Pause_19.this.ejercicioName;
                ttsManager.initQueue(ejercicioName);
            }

            progressBar.setProgress(0);

            Intent intent = new Intent(Pause_19.this, MainActivity19.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finishAffinity();
          }
        }.start();
      }
    });

    ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
    btnPausa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only sets the flag; the running timer stops itself on its next tick.
        gifImageView.stopAnimation();
        isPaused = true;
        if (sharedPref.getBoolean("voz", true)) {
          String sn_pause = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(sn_pause);
        }
      }
    });

    ImageView left = (ImageView) findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both flags are set so the tick cancels the timer and onStop does not schedule a resume.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String ejercicioName = Pause_19.this.ejercicio0Name;
          ttsManager.initQueue(ejercicioName);
        }
        // Going back uses finish() only, unlike the finishAffinity used when the rest runs out.
        Intent intent = new Intent(Pause_19.this, MainActivity18.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView right = (ImageView) findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String ejercicioName = Pause_19.this.ejercicioName;
          ttsManager.initQueue(ejercicioName);
        }
        // Skips the rest of the countdown and opens the same screen as the finish path.
        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The GIF restarts every time the screen becomes visible, even if the timer is paused.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        // Reuses the continue handler, so the resume cue is spoken too when voice is enabled.
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Only a timer that was running is marked for resume; a timer the user paused stays paused
    // after returning.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {
    // Back shows the close dialog instead of leaving, and pauses the timer.
    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_19.this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * Builds and shows its dialog entirely in the constructor; callers keep no reference to it.
   */
  private class DialogCerrarRutina {

    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Back or a touch outside dismisses it and leaves the timer paused.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
      Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

      close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      salir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Marks the screen as left so a pending tick cancels the timer, then closes this screen
          // and opens the workout list.
          isCanceled = true;

          finish();
          startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));
        }
      });

      continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only dismisses; the countdown resumes only through the continue control.
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

  private AdView mBottomBanner;

  private void setUpBottomBanner() {

    // Builds an ad request that registers DEVICE_ID as a test device.
    AdRequest adRequest =
        new AdRequest.Builder()

            .addTestDevice(DEVICE_ID)
            .build();

    mBottomBanner.loadAd(adRequest);

    // Listener callbacks are empty, so load and close events change nothing on screen.
    mBottomBanner.setAdListener(new AdListener() {

      @Override
      public void onAdLoaded() {}

      @Override
      public void onAdClosed() {}
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    // Guarded because the banner field is set only in onCreate.
    if (mBottomBanner != null) {
      mBottomBanner.resume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (mBottomBanner != null) {
      // Pauses the banner's activity along with the activity.
      mBottomBanner.pause();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (mBottomBanner != null) {
      // Releases the banner's resources when the activity is destroyed.
      mBottomBanner.destroy();
    }
  }
}
