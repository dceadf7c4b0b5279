/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an asset
 * GIF, counts 40 seconds down on a label and a progress bar, and at zero plays a whistle and
 * speaks the name, according to the "pito" and "voz" settings, before opening M7 and finishing the
 * task's activities. Pausing works by polling: each interrupting control sets isPaused or
 * isCanceled, the timer cancels itself on its next tick, and timeRemaining keeps the last tick so
 * the continue button can build a fresh timer from there. onStop and onStart use resumeOnStart to
 * carry a running countdown across leaving the screen. A bottom ad banner loads unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
  ImageView ejer9;
  ImageView ejer10;
  ImageView ejer11;
  ImageView ejer12;
  ImageView ejer8;
  ImageView ejer13;
  ImageView ejer14;
  ImageView ejer15;
  /**
   * ejercicioName is shown as the title, spoken when the timer ends or on the right arrow, and
   * passed to DetailActCls; ejercicio0Name is spoken only when going back to M6.
   */
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicio0Name;
  private GifImageView gifImageView;
  private ProgressBar progressBar;
  private SharedPreferences sharedPref;
  private TextView textView;
  /**
   * Countdown length in seconds, set to 40 in onCreate and also the base of the progress divisor.
   */
  private int duration;
  private TTSManager ttsManager = null;
  /**
   * isPaused and isCanceled are only polled in onTick, so setting either stops the countdown
   * within one 100 ms tick rather than at once.
   */
  private boolean isPaused = false;
  private boolean isCanceled = false;
  /**
   * Milliseconds left at the last uncancelled tick; the continue button restarts from this value,
   * so it is still 0 if no tick has run yet.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop when the countdown was running, so onStart knows to resume it.
   */
  private boolean resumeOnStart = false;
  private AdView mBottomBanner;
  // Shared Preferences
  public static final String PREF_FILE = "MyPrfDB";
  /**
   * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
   */
  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

  /**
   * Mode 0 is Context.MODE_PRIVATE; this store holds subscription flags, separate from the default
   * preferences read for "pito" and "voz".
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
   * Returns false for any id never saved.
   */
  public boolean getSubscribeItemValueFromPref(String itemId) {
    return getPreferenceObject().getBoolean(itemId, false);
  }

  /**
   * commit writes synchronously, blocking until the value is stored; the boolean named maxCount is
   * what gets saved under itemId.
   */
  public void saveSubscribeItemValueToPref(String itemId, boolean maxCount) {
    SharedPreferences.Editor editor = getPreferenceEditObject();
    editor.putBoolean(itemId, maxCount);
    editor.commit();
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Stopping the GIF and setting isPaused halts the countdown at its next tick; it resumes
        // only through the continue button.
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClases6Nivel1Entreno20(P7.this);

      }
    });
    // Final copies so the anonymous click listener below captures the values held at this point.
    final String titu;
    final String des;
    final String g;
    final String v;
    ejercicio0Name = getResources().getString(R.string.z49);
    ejercicioName = getResources().getString(R.string.z53);
    ejercicioDesc = getResources().getString(R.string.Desc_z53);
    ejercicioGif = "z53.gif";
    ejercicioVideo = "aKRixbyS1wE";

    // Hides exercise slots 11 to 15 of the shared layout, which this sequence does not use.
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

    TextView nombreAct = findViewById(R.id.titulo);
    nombreAct.setText(ejercicioName);
    gifImageView = findViewById(R.id.gifImageView);
    // Reads the whole GIF asset into memory for GifImageView; on IOException the catch does
    // nothing, so the view has no animation while the timer still runs.
    try {
      InputStream inputStream = getAssets().open(ejercicioGif);
      byte[] bytes = IOUtils.toByteArray(inputStream);
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ex) {
    }
    ImageView ejer = findViewById(R.id.ejer7);
    ejer.setImageResource(R.drawable.ic_ejercicios);
    // The SRC_IN tint paints the icon solid red, marking slot 7 as the current exercise.
    ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);



    ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
    titu = ejercicioName;
    des = ejercicioDesc;
    g = ejercicioGif;
    v = ejercicioVideo;
    LinearLayout info = findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(P7.this, DetailActCls.class);
        intent.putExtra("titulo", titu);
        intent.putExtra("desc", des);
        intent.putExtra("gif", g);
        intent.putExtra("video", v);
        startActivity(intent);
      }
    });
    mBottomBanner = findViewById(R.id.av_bottom_banner);

    // Only the monthly flag decides the outcome: if it is true the banner is hidden, and the
    // biyearly and yearly flags are read only then and can only hide it again; if it is false an
    // ad is requested whatever the other two flags hold.
    boolean itemStatus = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
    if (itemStatus) {
      mBottomBanner.setVisibility(View.GONE);
      itemStatus = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
      if (itemStatus) {
        mBottomBanner.setVisibility(View.GONE);
        itemStatus = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (itemStatus) {
          mBottomBanner.setVisibility(View.GONE);
        }
      }
    } else{
      setUpBottomBanner();
    }
    ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Parses the constant string into 40 seconds.
    duration = Integer.parseInt("40");
    // colocar progressBar
    progressBar = findViewById(R.id.progressBar);
    // Rotated 180 degrees so the bar is drawn from the opposite side as it drains.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);
    ttsManager = new TTSManager();
    ttsManager.init(this);
    // Tiempo
    long milliseconds = duration * 1000;
    // Ticks every 100 ms.
    countDownTimer = new CountDownTimer(milliseconds, 100) {

      @Override
      public void onTick(long millisUntilFinished) {

        if (isPaused || isCanceled) {
          cancel();
        } else {
          // Integer division truncates, so 39999 ms shows "39" and the final second shows "0".
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // The divisor is duration * 10 = 400 for 40 s, which maps remaining time onto 0..100:
          // 40000 ms gives 100, 20000 gives 50, 399 gives 0.
          int i = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(i);
          timeRemaining = millisUntilFinished;
        }
      }
      @Override
      public void onFinish() {

        // Both settings default to true when never stored.
        if (sharedPref.getBoolean("pito", true)) {
          SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
          String text = ejercicioName;
          ttsManager.initQueue(text);
        }
        progressBar.setProgress(0);
        Intent ClaseIntent = new Intent(P7.this, M7.class);
        startActivity(ClaseIntent);
        P7.this.overridePendingTransition(0, 0);
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so pressing back from M7 does not return into the workout chain.
        P7.this.finishAffinity();

      }
    };
    countDownTimer.start();
    ImageView buttonClose = findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The dialog does not pause anything itself; isPaused set here freezes the countdown, and
        // closing the dialog with its close or continue buttons leaves it paused until the
        // screen's continue button is pressed.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });
    ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent
            .putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
      }
    });
    ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Resuming announces sn_weiter, clears both flags, then replaces the timer with one
        // starting at timeRemaining; the old one is cancelled first so two timers never drive the
        // views at once.
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(text);
        }
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;

        long milliseconds = timeRemaining ;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Same tick and finish logic as the first timer; progress still divides by the full
        // duration, so a resumed run continues from where the bar stopped, e.g. 12000 ms left
        // shows 30.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
          @Override
          public void onTick(long millisUntilFinished) {
            if (isPaused || isCanceled) {
              cancel();
            } else {
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              int i = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(i);
              timeRemaining = millisUntilFinished;
            }
          }
          @Override
          public void onFinish() {
            if (sharedPref.getBoolean("pito", true)) {
              SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }
            progressBar.setProgress(0);
            Intent siguienteEjerc = new Intent(P7.this, M7.class);
            startActivity(siguienteEjerc);
            P7.this.overridePendingTransition(0, 0);
            P7.this.finishAffinity();
          }
        };
        countDownTimer.start();
      }
    });

    ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
      // Pause only sets the flag; the timer object stays until continue replaces it.
      @Override public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;
        if (sharedPref.getBoolean("voz", true)) {
          String text = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(text);
        }
      }
    });



    ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Setting the flags stops the countdown and keeps onStop from arming resumeOnStart while
        // this screen is finished.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String text = ejercicio0Name;
          ttsManager.initQueue(text);
        }
        // Goes back to M6 with no transition animation; finish rather than finishAffinity leaves
        // earlier activities in place.
        Intent siguienteEjerc = new Intent(P7.this, M6.class);
        startActivity(siguienteEjerc);
        P7.this.overridePendingTransition(0, 0);
        P7.this.finish();
      }
    });
    ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String text = ejercicioName;
          ttsManager.initQueue(text);
        }
        // Skips forward to M7 as the timer's onFinish does, but without the whistle and closing
        // only this activity.
        Intent siguienteEjerc = new Intent(P7.this, M7.class);
        startActivity(siguienteEjerc);
        P7.this.overridePendingTransition(0, 0);
        P7.this.finish();
      }
    });
  }

  @Override protected void onStart() {
    super.onStart();
    // Restarts the GIF every time the screen becomes visible, including right after onCreate.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        // Resumes through the continue button's listener, so the restart, announcement and flag
        // reset happen in one place.
        findViewById(R.id.continuar).performClick();
    }
  }
  @Override protected void onStop() {
    super.onStop();
    // Only a running countdown is marked for resumption; one the user had paused stays paused
    // after returning.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();
  }

  /**
   * Back press shows the exit dialog and pauses instead of leaving the screen.
   */
  @Override public void onBackPressed() {
    new DialogCerrarRutina(this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * Constructing an instance builds and shows the dialog; nothing keeps a reference to it.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context c) {
      final Dialog dialog = new Dialog(c);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // isCanceled stops the countdown and keeps onStop from arming resumeOnStart; then this
          // screen finishes and Clase6Nivel1Entreno20 is opened.
          isCanceled = true;
          finish();

          startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class));
        }
      });
      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  /**
   * Loads an ad into the bottom banner; both listener callbacks are empty, so load and close
   * events trigger nothing.
   */
  private void setUpBottomBanner() {
    //Intializing
    AdRequest adRequest =
        new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
    // Forwards the lifecycle to the AdView, guarded in case the view was not found.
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



  /**
   *
   * @method onDestroy
   * @desc Called when the activity is about to be destroyed.
   */
  @Override
  public void onDestroy() {
    // Releases the banner after the activity's own teardown.
    super.onDestroy();
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }
}
