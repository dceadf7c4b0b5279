/*
 * Runs one timed exercise screen of a workout. onCreate loads the exercise texts and an animated
 * GIF from assets, wires the buttons and starts a 35-second countdown whose ticks update a seconds
 * label and a progress bar. The pause, info, share, close and back actions set isPaused, and the
 * running timer cancels itself on its next tick when it sees that flag. Continuing builds a fresh
 * timer from timeRemaining, the value saved by the last live tick. The left and right arrows, and
 * the end of the countdown, open the neighbouring pause screens and finish this activity, while
 * subscription flags decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

  /**
   * Default preferences, read for the "voz" and "pito" switches that gate the TTS manager calls
   * and the whistle; both count as on when never set.
   */
  private SharedPreferences sharedPref;
  private TTSManager ttsManager = null;
  /**
   * Milliseconds left, written by every live tick and used as the starting length of the timer
   * that the continue button builds.
   */
  private long timeRemaining;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop when it interrupts a countdown that was running, so that onStart restarts it
   * once and clears the flag.
   */
  private boolean resumeOnStart = false;
  /**
   * Checked by every tick: once true, the timer cancels itself on its next tick instead of
   * updating the views.
   */
  private boolean isPaused = false;
  /**
   * Set together with isPaused when the user leaves this exercise, so onStop does not arrange a
   * resume for an activity that is finishing.
   */
  private boolean isCanceled = false;
  private ProgressBar progressBar;
  private TextView textView;
  /**
   * Exercise length in seconds; it sets the first timer's length and scales the progress value.
   */
  private int duration;
  private GifImageView gifImageView;
  String ejercicioGif,ejercicioVideo,ejercicioName,ejercicioDesc,ejercicioNext;

  private InterstitialAd mInterstitialAd;
  private AdView mBottomBanner;
  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

  public static final String PREF_FILE = "MyPrfDB";
  /**
   * Private file (mode 0) holding the subscription flags, separate from the default preferences
   * that hold the sound switches.
   */
  private SharedPreferences getPreferenceObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }

  // Get Editor Object of Shared preferences
  private SharedPreferences.Editor getPreferenceEditObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
  }
  /**
   * Returns false for any key that was never saved, so an unknown subscription counts as not
   * owned.
   */
  public boolean getSubscribeItemValueFromPref(String key) {
    return getPreferenceObject().getBoolean(key, false);
  }
  public void saveSubscribeItemValueToPref(String key, boolean value) {
    // commit writes the flag synchronously before returning.
    getPreferenceEditObject().putBoolean(key, value).commit();
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.activity_clase_ejercicio_weider);

    ejercicioName = getResources().getString(R.string.barra_m3_1);
    ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
    ejercicioGif = "barra_m3_1.gif";
    ejercicioVideo = "UXKtMxFOe6M";
    ejercicioNext = getResources().getString(R.string.barra_m3_1);

    ImageView imageView = findViewById(R.id.image);
    imageView.setImageResource(R.drawable.clases_b_03);

    TextView titleTextView = findViewById(R.id.titulo);
    titleTextView.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    // The whole GIF is read into memory from the assets folder; if the asset cannot be read, the
    // screen carries on without the animation.
    try {
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ioe) {
    }

    // Final copies let the info button's anonymous listener capture the exercise data.
    final String titulo = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;

    final ImageView imageViewEjercio = findViewById(R.id.ejer11);

    imageViewEjercio.setImageResource(R.drawable.ic_tool_8);

    final LinearLayout imageButton = findViewById(R.id.info);

        // Opening the details pauses the countdown; the countdown resumes only when the continue
        // button is pressed, because isPaused stays true.
        imageButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused=true;
            Intent detailActCls = new Intent(MainActivity11.this, DetailActCls.class);
            detailActCls.putExtra("titulo",titulo);
            detailActCls.putExtra("desc",desc);
            detailActCls.putExtra("gif",gif);
            detailActCls.putExtra("video",video);
            startActivity(detailActCls);
          }
        });


    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    duration = Integer.parseInt("35");

    ImageView diarioInfoImage = findViewById(R.id.buttonInfoClases);

    diarioInfoImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gifImageView.stopAnimation();
        isPaused=true;
        new DialogInfoWeider(MainActivity11.this);
      }
    });

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

    // The banner stays hidden whenever the monthly flag is true, and the inner checks only hide it
    // again; only when that flag is false is a banner request made.
    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
      mBottomBanner.setVisibility(View.GONE);
      if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
        mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
          mBottomBanner.setVisibility(View.GONE);
        }}}
    else{setUpBottomBanner();
    }

    final ImageView imageButtonContinuar = findViewById(R.id.continuar);

    imageButtonContinuar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Any earlier timer is cancelled first, then a new one is built from timeRemaining, so two
        // timers never drive the same views at once.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
          public void onTick(long millisUntilFinished) {
            if (isPaused || isCanceled) {
              cancel();
            } else {
              textView.setText("" + millisUntilFinished / 1000);
              // Progress runs from 100 down to 0: with duration 35 the divisor is 350, so 35000 ms
              // gives 100 and 17500 ms gives 50.
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished;
            }
          }

          public void onFinish() {
            onCountdownFinish();
          }
        }.start();
        if (sharedPref.getBoolean("voz", true)) {
          String pause = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(pause);
        }
      }
    });

    final ImageView imageButtonPausar = findViewById(R.id.pausa);

    imageButtonPausar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("voz", true)) {
          String pause = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(pause);
        }
        // Only the flag is set here; the timer stops on its next tick and timeRemaining keeps the
        // value from the tick before.
        isPaused = true;
      }
    });

    final ImageView imageButtonLeft = findViewById(R.id.left);

    // Moves back to Pause_11 without a transition animation; finish removes this exercise so Back
    // does not return to it.
    imageButtonLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        isPaused = true;
        // isCanceled keeps onStop from scheduling a resume while this activity is finishing.
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String pause = getResources().getString(R.string.pausa);
          String currentsc = ejercicioName;
          ttsManager.initQueue(pause + currentsc);
        }
        Intent i = new Intent(MainActivity11.this, Pause_11.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    final ImageView imageButtonRight = findViewById(R.id.right);

    imageButtonRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        isPaused = true;
        isCanceled = true;
        if (sharedPref.getBoolean("voz", true)) {
          String pause = getResources().getString(R.string.pausa);
          String currentsc = ejercicioNext;
          ttsManager.initQueue(pause + currentsc);
        }
        // Same route as the end of the countdown: the next pause screen, Pause_12.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    final ImageView imageButtonClose = findViewById(R.id.buttonClose);

    imageButtonClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The dialog shows itself from its constructor, so the instance is not kept.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused=true;
      }
    });

    final ImageView imageButtonShare = findViewById(R.id.buttonShare);

    imageButtonShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused=true;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
        startActivity(shareIntent);
      }
    });

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Rotated 180 degrees, so the fill is anchored at the opposite end and shrinks from that side
    // as progress falls.
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);
    ttsManager = new TTSManager();
    ttsManager.init(this);
    // The first countdown lasts duration * 1000 ms, here 35000, and is passed 100 as its tick
    // interval.
    countDownTimer = new CountDownTimer(duration * 1000, 100) {
      public void onTick(long millisUntilFinished) {
        if (isPaused || isCanceled) {
          cancel();
        } else {
          textView.setText("" + millisUntilFinished / 1000);
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished;
        }
      }

      public void onFinish() {
        onCountdownFinish();
      }
    }.start();

    // The interstitial starts loading at once so it can be ready when the user exits; the listener
    // loads a new one each time a shown ad is closed.
    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    boolean isLoaded = mInterstitialAd.isLoaded();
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
    // onStop stops the GIF, so it is restarted whenever the activity becomes visible again.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        // performClick reuses the continue logic, including its spoken cue and the timer rebuilt
        // from timeRemaining.
        findViewById(R.id.continuar).performClick();
    }
  }
  @Override
  protected void onStop() {
    super.onStop();
    // Only a countdown that is still running is auto-paused; one the user paused stays paused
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
    // Back opens the exit confirmation instead of leaving, and pauses the exercise while the
    // dialog is up.
    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
    gifImageView.stopAnimation();
    isPaused=true;
  }

  /**
   * Reached when the countdown ends without being cancelled: it empties the bar, plays the whistle
   * and the announcement if enabled, then moves on to Pause_12 like the right arrow.
   */
  private void onCountdownFinish() {
    progressBar.setProgress(0);
    if (sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());
    }
    if (sharedPref.getBoolean("voz", true)) {
      String pause = getResources().getString(R.string.pausa);
      String currentsc = ejercicioNext;
      ttsManager.initQueue(pause + currentsc);
    }
    Intent i = new Intent(MainActivity11.this, Pause_12.class);
    startActivity(i);
    overridePendingTransition(0, 0);
    finish();
  }

  private void setUpBottomBanner() {
    // The request is built with a test device registered, the same way as the interstitial
    // request.
    AdRequest adRequest1 = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();
    mBottomBanner.loadAd(adRequest1);
    mBottomBanner.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {

      }


      @Override
      public void onAdClosed() {

      }
    });
  }

  /**
   * Exit confirmation built and shown entirely by its constructor; dismissing it leaves the
   * countdown paused until continue is pressed.
   */
  private class DialogCerrarRutina {

    private DialogCerrarRutina(final Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Cancelable, so Back or a tap outside dismisses it just like the close icon.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      ImageView imageButtonCerrarCuadro= dialog.findViewById(R.id.buttonCerrar);
      Button salir = dialog.findViewById(R.id.buttonSalir);
      Button continuar= dialog.findViewById(R.id.buttonContinuar);

      imageButtonCerrarCuadro.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      salir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Leaving opens the routine's list screen; the interstitial is shown only when the
          // monthly flag is false.
          startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));
          if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
              getSubscribeItemValueFromPref(SubsActivity.yearlyId);
            }}
          else{
            mInterstitialAd.show();
          }
          // Marked as cancelled before finish so the following onStop does not schedule a resume.
          isCanceled=true;
          dialog.dismiss();
          finish();
        }
      });

      continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      dialog.show();
    }
  }
  @Override
  public void onResume(){
    super.onResume();
    // The banner lifecycle calls are forwarded to the AdView so it pauses, resumes and is
    // destroyed along with the activity.
    if(mBottomBanner!=null){
      mBottomBanner.resume();
    }
  }

  @Override
  public void onPause(){
    super.onPause();
    if(mBottomBanner!=null){
      mBottomBanner.pause();
    }
  }
  @Override
  public void onDestroy(){
    super.onDestroy();
    if(mBottomBanner!=null){
      mBottomBanner.destroy();
    }
  }

  /**
   * Used for the first load and again after each interstitial is closed, so a fresh ad is loading
   * for the next exit.
   */
  private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

    mInterstitialAd.loadAd(adRequest);
  }
}
