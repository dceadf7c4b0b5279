/*
 * Runs a 70-second rest countdown before the next exercise of a superset routine, showing that
 * exercise's looping animation, its name and a progress bar, and moves on to MainActivity5 when
 * the time runs out. One CountDownTimer at a time drives the screen. Pause, info, share, close and
 * back set isPaused, so the running timer cancels itself on its next tick. timeRemaining keeps the
 * last ticked value, and Continuar starts a fresh timer from it. onStop and onStart use
 * resumeOnStart to suspend and resume a countdown only if it was running. A whistle and speech
 * follow the "pito" and "voz" preferences, and a bottom banner ad is shown unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

  private GifImageView gifImageView;
  private TextView textView;
  private ProgressBar progressBar;
  private int duration;
  private SharedPreferences sharedPref;
  private TTSManager ttsManager = null;
  /**
   * Set by every control that halts or leaves the countdown; the timers check it on each tick and
   * cancel themselves, so the countdown stops within one 100 ms interval.
   */
  private boolean isPaused = false;
  /**
   * Set only when the screen is being left (Anterior, Siguiente, Salir), so the running timer
   * stops and onStop does not arrange an automatic resume.
   */
  private boolean isCanceled = false;
  /**
   * Milliseconds left as of the last tick that ran; Continuar restarts from this value.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * True only between an onStop that halted a running countdown and the next onStart, which clears
   * it and resumes.
   */
  private boolean resumeOnStart = false;


  private AdView mBottomBanner;
  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
  public static final String PREF_FILE = "MyPrfDB";


  // Observar estado de suscripción
  private SharedPreferences getPreferenceObject() {
    // Mode 0 is Context.MODE_PRIVATE; this file is separate from the default preferences read for
    // "pito" and "voz".
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }

  private SharedPreferences.Editor getPreferenceEditObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
  }

  /**
   * A missing key reads as false, so a subscription never saved counts as not subscribed.
   */
  public boolean getSubscribeItemValueFromPref(String key) {
    return getPreferenceObject().getBoolean(key, false);
  }

  public void saveSubscribeItemValueToPref(String key, boolean value) {
    // commit writes synchronously and blocks the calling thread until the value is stored.
    getPreferenceEditObject().putBoolean(key, value).commit();
  }


  /**
   * Data for the upcoming exercise; ejercicio0Name is spoken only when going back to
   * MainActivity4.
   */
  String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicio0Name;


  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio_superset);


    // preData
    ejercicio0Name = getResources().getString(R.string.barra_m7_19);
    ejercicioName = getResources().getString(R.string.barra_m7_4);
    ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_4);
    // Asset name that is both read below and passed to the detail screen.
    ejercicioGif = "barra_m7_4.gif";
    ejercicioVideo = "Cav2_2N9-d8";

    ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    try {
      // The whole GIF is read into memory because GifImageView takes its frames as a byte array.
      InputStream inputStream = getAssets().open(ejercicioGif);
      byte[] bytes = IOUtils.toByteArray(inputStream);
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException e) {
    }


    ImageView iconImagen5 = (ImageView) findViewById(R.id.ejer5);
    iconImagen5.setImageResource(R.drawable.ic_ejercicios);
    iconImagen5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
    ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);


    // Copied into final locals so the anonymous listener below can capture them.
    final String titu = ejercicioName;
    final String des = ejercicioDesc;
    final String gifName = ejercicioGif;
    final String videoName = ejercicioVideo;


    ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        gifImageView.stopAnimation();
        // Halts the countdown at its next tick; it stays halted after returning from the detail
        // screen, because onStop only arranges a resume when nothing was paused.
        isPaused = true;


        Intent intent = new Intent(Pause_5.this, DetailActCls.class);
        intent.putExtra("titulo", titu);
        intent.putExtra("desc", des);
        intent.putExtra("gif", gifName);
        intent.putExtra("video", videoName);
        startActivity(intent);
      }
    });


    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

    // With the monthly flag stored as true the banner is hidden and no ad is requested; in every
    // other case setUpBottomBanner loads one.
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



    ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Rest length in seconds, used both for the timer length and for scaling the progress bar.
    duration = Integer.parseInt("70");

    progressBar = findViewById(R.id.progressBar);
    // Rotated half a turn, which mirrors the direction in which the bar fills.
    progressBar.setRotation(180);

    textView = (TextView) findViewById(R.id.timer);
    this.ttsManager = new TTSManager();
    this.ttsManager.init(this);


    // With duration 70 this is 70000 ms.
    final long durationMillis = duration * 1000;


    // DialogInfo
    ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoSuperSet (Pause_5.this);

      }
    });


    // CountDownTimer
    countDownTimer = new CountDownTimer(durationMillis, 100) {
      @Override
      public void onTick(long millisUntilFinished) {

        // Cancelling from inside onTick is how pauses take effect; timeRemaining then keeps the
        // value from the previous tick.
        if (isPaused || isCanceled) {
          cancel();
        } else {

          // Whole seconds left, rounded down, so 69950 ms shows 69.
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // Dividing by duration*10 (700) maps the remaining time onto 0–100: 70000 ms gives 100,
          // 35000 ms gives 50 and 699 ms gives 0.
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);

          timeRemaining = millisUntilFinished;

        }
      }

      @Override
      public void onFinish() {

        // Both cues count as on when the user never set them.
        boolean status = sharedPref.getBoolean("pito", true);
        if (status) {
          SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

          final String titulo = ejercicioName;
          ttsManager.initQueue(titulo);
        }

        progressBar.setProgress(0);

        // Cerrar Pause.java e iniciar MainActivity
        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finishAffinity closes this activity together with those below it in the task that share
        // its affinity, so Back from MainActivity5 does not return here.
        finishAffinity();
      }
    }.start();


    // Close
    ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // The dialog does not block, so the countdown pauses right after it appears, and
        // dismissing the dialog leaves the countdown paused until Continuar is pressed.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });


    // Share
    ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        gifImageView.stopAnimation();
        isPaused = true;

        // Shares a plain-text store link through the system chooser, pausing first so the
        // countdown does not run out while the chooser is open.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        startActivity(Intent.createChooser(shareIntent, "Share with"));
      }
    });


    // Continuar
    ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {


        if (sharedPref.getBoolean("voz", true)) {

          final String inicia = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(inicia);
        }


        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;

        // While the countdown is paused no tick runs, so this is the value from the last tick
        // before the pause.
        long durationCanceledMillis = timeRemaining;


        // Cancelling the old timer first keeps at most one timer ticking; otherwise a second press
        // of Continuar would leave two timers running side by side.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Behaves like the first timer but runs over the remaining time only; progress still
        // divides by the full duration, so resuming at 35000 ms starts the bar at 50.
        countDownTimer = new CountDownTimer(durationCanceledMillis, 100) {
          @Override
          public void onTick(long millisUntilFinished) {

            if (isPaused || isCanceled) {
              cancel();
            } else {
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);

              timeRemaining = millisUntilFinished;
            }
          }

          @Override
          public void onFinish() {


            boolean status = sharedPref.getBoolean("pito", true);
            if (status) {
              SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                final String titulo = ejercicioName;
                ttsManager.initQueue(titulo);
            }

            progressBar.setProgress(0);

            // Cerrar Pause.java e iniciar MainActivity
            Intent intent = new Intent(Pause_5.this, MainActivity5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finishAffinity();

          }
        }.start();
      }
    });


    // Pausa
    ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        gifImageView.stopAnimation();
        // isCanceled stays false, so the countdown can be resumed; onStop sees isPaused and will
        // not resume it on its own.
        isPaused = true;

        if (sharedPref.getBoolean("voz", true)) {

          final String pausa = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(pausa);
        }
      }
    });


    // Anterior
    ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        isPaused = true;
        // Both flags stop the running timer at its next tick and keep onStop from arranging a
        // resume.
        isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {

          final String titulo = ejercicio0Name;
          ttsManager.initQueue(titulo);
        }

        // Cerrar Pause.java e iniciar MainActivity
        Intent intent = new Intent(Pause_5.this, MainActivity4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish, unlike the timer's finishAffinity, closes only this activity.
        finish();
      }
    });


    // Siguiente
    ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        isPaused = true;
        isCanceled = true;

        if (sharedPref.getBoolean("voz", true)) {

          final String titulo = ejercicioName;
          ttsManager.initQueue(titulo);
        }

        // Cerrar Pause.java e iniciar MainActivity
        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });
  }


  // DialogCerrarRutina
  private class DialogCerrarRutina {

    /**
     * Builds and shows a borderless dialog; it keeps no state of its own and acts on the enclosing
     * activity.
     */
    private DialogCerrarRutina(Context context) {
      Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Back or a tap outside dismisses it like the cross does, leaving the countdown paused.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
      final ImageView btnCross = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
      final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
      btnCross.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Set before leaving so that onStop does not arrange a resume for a screen that is
          // closing.
          isCanceled = true;
          finish();
          startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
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


  // gifStart gifStop
  @Override
  protected void onStart() {
    super.onStart();
    // The animation restarts on return. A countdown paused by onStop resumes; one the user
    // paused stays stopped until Continuar is pressed.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        // Reuses the Continuar handler, which restarts from timeRemaining and, with "voz" on, also
        // speaks the resume phrase.
        findViewById(R.id.continuar).performClick();
    }
  }


  @Override
  protected void onStop() {
    super.onStop();
    // Only a running countdown is stopped here and marked for resume; a countdown the user paused
    // or cancelled is left as it is.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();
  }

  // DialogCerrarRutina
  @Override
  public void onBackPressed() {


    // Back never leaves directly; like the close button, it opens the confirmation and pauses.
    new DialogCerrarRutina(this);
    gifImageView.stopAnimation();
    isPaused = true;
  }


  // Activar canales de anuncios
  private void setUpBottomBanner() {

    // Requests from the listed test device receive test ads.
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


  // Reanudar canales de anuncios
  @Override
  public void onResume() {
    super.onResume();
    // Forwards the lifecycle to the banner, so ad loading and refresh follow the activity; a
    // hidden banner receives these calls too.
    if (mBottomBanner != null) {
      mBottomBanner.resume();
    }
  }


  // Pausar canales de anuncios
  @Override
  public void onPause() {
    super.onPause();
    if (mBottomBanner != null) {
      // Pausing the banner stops ad refresh while the activity is not in the foreground.
      mBottomBanner.pause();
    }
  }


  // Destruir canales de anuncios
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mBottomBanner != null) {
      // Releases the banner's resources once the activity is destroyed.
      mBottomBanner.destroy();
    }
  }
}
