/*
 * Runs one timed exercise step of a workout sequence. It shows a title and an animated GIF read
 * from assets, counts down 50 seconds on a text label and a progress bar, and when the count ends
 * it starts M7 and closes this screen. Buttons pause, resume, go back to M6 or forward to M7, open
 * a detail screen or an info dialog, share, or raise a close dialog. All controls and the
 * lifecycle callbacks share the isPaused and isCanceled flags and timeRemaining: a running timer
 * cancels itself on its next tick once either flag is set, and resuming builds a new timer from
 * timeRemaining. A bottom banner ad is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity
{
  /**
   * Stopped whenever the countdown is paused or interrupted, and started again on resume and in
   * onStart.
   */
  private GifImageView gifImageView;
  private TextView textView;
  private ProgressBar progressBar;

  private AdView mBottomBanner;

  /**
   * Length of the countdown in seconds, and also the divisor in the progress calculation.
   */
  private int duration;
  private SharedPreferences sharedPref;
  private TTSManager ttsManager = null;
  /**
   * Set by pause, info, share, close, back, navigation and onStop, and cleared only by the
   * continue button.
   */
  private boolean isPaused = false;
  /**
   * Set by left/right navigation and the dialog's exit button; like isPaused, it makes any live
   * timer cancel itself on its next tick.
   */
  private boolean isCanceled = false;
  /**
   * Last millisUntilFinished seen by a running tick, used as the starting length when the
   * countdown resumes; it is 0 before the first tick.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set in onStop only when a running countdown was interrupted, and consumed by onStart.
   */
  private boolean resumeOnStart = false;

  String ejercicio0Name;
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  ImageView ejer8;
  ImageView ejer9;
  ImageView ejer10;
  ImageView ejer11;
  ImageView ejer12;
  ImageView ejer13;
  ImageView ejer14;
  ImageView ejer15;
  /**
   * Both this and getPreferenceEditObject open the same app-private PREF_FILE store.
   */
  private SharedPreferences getPreferenceObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
  }
  private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref =
        getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    return pref.edit();
  }
  public static final String PREF_FILE= "MyPrfDB";
  /**
   * A key that was never saved reads as false.
   */
  public boolean getSubscribeItemValueFromPref(String idValue) {
    return getPreferenceObject().getBoolean(idValue, false);
  }
  public void saveSubscribeItemValueToPref(String idValue, boolean value) {
    // commit writes synchronously; its boolean result is ignored.
    getPreferenceEditObject().putBoolean(idValue, value).commit();
  }
  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
    buttonInfoClases.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        new DialogInfoClases5Nivel2Entreno9(P7.this);
      }
    });

    // ejercicio0Name is spoken when going back to M6, and ejercicioName when the countdown ends or
    // when moving forward to M7.
    ejercicio0Name = getResources().getString(R.string.z73);
    ejercicioName = getResources().getString(R.string.z102);
    ejercicioDesc = getResources().getString(R.string.Desc_z102);
    ejercicioGif = "z102.gif";
    ejercicioVideo = "qWGC6RQJqGk";

    ejer11 = (ImageView) findViewById(R.id.ejer11);
    ejer12 = (ImageView) findViewById(R.id.ejer12);
    ejer13 = (ImageView) findViewById(R.id.ejer13);
    ejer14 = (ImageView) findViewById(R.id.ejer14);
    ejer15 = (ImageView) findViewById(R.id.ejer15);
    // Only ejer11 to ejer15 are looked up and hidden here.
    ejer11.setVisibility(View.GONE);
    ejer12.setVisibility(View.GONE);
    ejer13.setVisibility(View.GONE);
    ejer14.setVisibility(View.GONE);
    ejer15.setVisibility(View.GONE);

    TextView tv = (TextView) findViewById(R.id.titulo);
    tv.setText(ejercicioName);
    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    try{
      // The whole GIF is read into memory. On IOException the view stays empty and the countdown
      // still starts.
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch(IOException e){ }
    ImageView ejercicios = (ImageView) findViewById(R.id.ejer7);
    ejercicios.setImageResource(R.drawable.ic_ejercicios);
    ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    ImageView img = (ImageView) findViewById(R.id.image);
    img.setImageResource(R.drawable.clases_05);

    // Final copies so that the info click listener's anonymous class can capture them.
    final String titulo = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;

    LinearLayout info = (LinearLayout) findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent intent = new Intent(P7.this, DetailActCls.class);
        intent.putExtra("titulo",titulo);
        intent.putExtra("desc",desc);
        intent.putExtra("gif",gif);
        intent.putExtra("video",video);
        startActivity(intent);
      }
    });

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    // Only the monthlyId flag decides. If it is true the banner is hidden, and the nested checks
    // only hide it again. If it is false, setUpBottomBanner runs whatever the other two flags
    // hold.
    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
      mBottomBanner.setVisibility(View.GONE);
      if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
        mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
          mBottomBanner.setVisibility(View.GONE);
        }
      }
    }else {
      setUpBottomBanner();
    }

    TextView tp = (TextView) findViewById(R.id.textPausa);
    tp.setText(R.string.preparate);

    // Default preferences hold "pito" (whistle) and "voz" (speech), both read as true when absent.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    String durationPref = "50";
    // A fixed 50 seconds, parsed from a string literal.
    duration = Integer.parseInt(durationPref);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Rotated 180 degrees so the bar's fill runs in the opposite direction.
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);
    ttsManager = new  TTSManager();
    ttsManager.init(this);

    // 50 × 1000 = 50,000 ms, with a requested tick interval of 100 ms.
    int MILLIS_IN_FUTURE = duration * 1000;
    int COUNTDOWN_INTERVAL = 100;
    countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Pausing does not cancel the timer at once. The next tick sees a flag and cancels it, so
        // timeRemaining keeps the value of the last running tick. The label uses integer seconds,
        // so 49,950 ms shows "49".
        if (!isPaused && !isCanceled) {
          textView.setText("" + millisUntilFinished / 1000);
          // progress = millis / (duration × 10). At 50,000 ms this gives 50,000 / 500 = 100, and
          // at 25,000 ms it gives 50, so the bar runs from 100 down to 0 over the countdown.
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished;
        } else {
          this.cancel();
        }
      }
      @Override
      public void onFinish() {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity, so going back from M7 does not return here.
        if (sharedPref.getBoolean("pito", true)) {
          SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
          String sn_pause = ejercicioName;
          ttsManager.initQueue(sn_pause);
        }
        progressBar.setProgress(0);
        Intent intent = new Intent(P7.this, M7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finishAffinity();
      }
    }.start();

    ImageView close = (ImageView) findViewById(R.id.buttonClose);
    close.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The dialog's close and continue buttons only dismiss it. The countdown stays paused
        // until the continue image is tapped.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    ImageView share = (ImageView) findViewById(R.id.buttonShare);
    share.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused = true;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sendIntent, "Share with"));
      }
    });

    ImageView cont = (ImageView) findViewById(R.id.continuar);
    cont.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Speaks sn_weiter and clears both flags before a new timer is built.
        if (sharedPref.getBoolean("voz", true)) {
          String sn_weiter = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(sn_weiter);
        }
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // Resuming cancels the old timer and starts a fresh one from the time saved on the last
        // tick.
        long MILLIS_IN_FUTURE = timeRemaining;
        int COUNTDOWN_INTERVAL = 100;
        // Cancelling the old timer keeps two timers from ticking together and each starting M7
        // when it finishes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Repeats the tick and finish handlers of the first timer, so any change to that behaviour
        // has to be made in both places.
        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL) {
          @Override
          public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
              textView.setText("" + millisUntilFinished / 1000);
              // Still divides by the full duration, so the bar continues from where it stopped;
              // resuming at 30,000 ms shows 60.
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished;
            } else {
              this.cancel();
            }
          }
          @Override
          public void onFinish() {
            if (sharedPref.getBoolean("pito", true)) {
              SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String sn_pause = ejercicioName;
                ttsManager.initQueue(sn_pause);
            }
            progressBar.setProgress(0);
            Intent intent = new Intent(P7.this, M7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finishAffinity();
          }
        }.start();
      }
    });

    ImageView pausa = (ImageView) findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        gifImageView.stopAnimation();
        // Only sets the flag; the timer cancels itself on its next tick.
        isPaused = true;
        if (sharedPref.getBoolean("voz", true)) {
          String back = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(back);
        }
      }
    });

    ImageView left = (ImageView) findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Setting both flags makes the old timer cancel itself and keeps onStop from scheduling a
        // resume. finish closes only this activity.
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String sn_pause = ejercicio0Name;
          ttsManager.initQueue(sn_pause);
        }
        Intent intent = new Intent(P7.this, M6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    ImageView right = (ImageView) findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String sn_pause = ejercicioName;
          ttsManager.initQueue(sn_pause);
        }
        Intent intent = new Intent(P7.this, M7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Also runs on first launch, when resumeOnStart is still false.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        // Reuses the continue handler, which speaks sn_weiter and restarts from timeRemaining.
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Acts only while the countdown is running, so a screen the user paused stays paused on
    // return. It cancels directly because no further tick may arrive while stopped.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();
  }

  /**
   * Its constructor builds and shows the dialog at once; callers do not keep the instance.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context){
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.dialog_cerrar_rutina);
      ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      buttonSalir.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // isCanceled stops the paused timer from acting before this screen finishes and C5N2E9
          // opens.
          isCanceled = true;
          finish();
          startActivity(new Intent(getApplicationContext(), C5N2E9.class));
        }
      });
      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }

  @Override
  public void onBackPressed() {
    // super is not called, so Back never leaves directly; it pauses the countdown and shows the
    // close dialog.
    new DialogCerrarRutina(P7.this);
    gifImageView.stopAnimation();
    isPaused = true;
  }

  private void setUpBottomBanner() {
    // The request marks DEVICE_ID through addTestDevice. The listener callbacks are empty.
    final AdRequest adRequest =
        new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    mBottomBanner.loadAd(adRequest);
    mBottomBanner.setAdListener(
        new AdListener() {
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
    // Forwards resume, pause and destroy to the AdView even when the banner is hidden; the null
    // check covers a layout without it.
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
