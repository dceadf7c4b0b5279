/*
 * Runs one timed exercise screen: onCreate shows the exercise title and its animated GIF from
 * assets, shows a banner ad unless a stored subscription flag is set, and starts a 35-second
 * countdown that updates a text timer and a progress bar every 100 ms. Pausing works through the
 * shared isPaused and isCanceled flags, which make the running timer cancel itself on its next
 * tick while timeRemaining keeps the last value; the continue button builds a fresh timer from
 * that value. When the countdown ends, or previous or next is pressed, the screen may speak an
 * announcement, opens a pause screen and finishes itself. onStop and onStart suspend and resume a
 * running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends  AppCompatActivity {

  //ADS
  private AdView mBottomBanner;

  /**
   * Rotated 180 degrees in onCreate and set from the remaining time, so it shrinks as the
   * countdown runs.
   */
  private ProgressBar progressBar;
  private TextView textView;
  private TTSManager ttsManager = null;
  private SharedPreferences sharedPref;
  /**
   * Exercise length in seconds, 35 here; it sets the first timer's length and the divisor that
   * turns remaining milliseconds into progress.
   */
  private int duration;
  /**
   * Set by the pause, info, share, close and back actions; a running timer checks it on each tick
   * and cancels itself when it is true.
   */
  private boolean isPaused = false ;
  /**
   * Set when leaving for a pause screen or the routine menu; like isPaused it stops the timer on
   * its next tick, and continue clears both.
   */
  private boolean isCanceled = false ;
  /**
   * Milliseconds left as of the last unpaused tick; it stays 0 until the first tick stores a
   * value, and continue restarts the countdown from it.
   */
  private long timeRemaining = 0 ;
  private CountDownTimer countDownTimer;
  /**
   * True only while a countdown stopped by onStop waits for onStart to resume it; a countdown the
   * user paused stays paused.
   */
  private boolean resumeOnStart = false;
  private GifImageView gifImageView;
  String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

  //TEST
  public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
  //ADS
  public static final String PREF_FILE = "MyPrfDB"; // PREFERENCE FILE NAME
  // getting preference object
  private SharedPreferences getPreferenceObject()
  {
    // Mode 0 is private mode, so this preference file is private to the app.
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }
  // getting preference editor object
  private SharedPreferences.Editor getPreferenceEditObject()
  {
    SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
  }
  // reading subscription state from preference
  public boolean getSubscribeItemValueFromPref(String pref_key) {
    SharedPreferences pref = getPreferenceObject();
    // A flag that was never saved reads as false, so without stored purchases the banner is shown.
    return pref.getBoolean(pref_key, false);// false
  }
  // saving subscription state in preference
  public void saveSubscribeItemValueToPref(String pref_key, boolean pref_value) {
    SharedPreferences.Editor edit = getPreferenceEditObject();
    edit.putBoolean(pref_key, pref_value);
    // commit writes synchronously; its boolean result is not checked.
    edit.commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio_weider);
     ejercicioName = getResources().getString(R.string.man_m2_6);
     ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
     ejercicioGif = "man_m2_6.gif";
     ejercicioVideo = "OKmjt5j5oH4";
     ejercicioNext = getResources().getString(R.string.barra_m2_10);
    final ImageView image = (ImageView) findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_b_08);
    //TITULO
    TextView title = (TextView) findViewById(R.id.titulo);
    title.setText(ejercicioName);
    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    try {
      // The whole GIF is read into memory because the view takes a byte array; if the asset cannot
      // be opened the view stays without animation and setup continues.
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException e) {

    }
    // Final copies captured by the info listener, which passes them as extras to the detail
    // screen.
    final String titulo = ejercicioName;
    final String desc = ejercicioDesc;
    final String gif = ejercicioGif;
    final String video = ejercicioVideo;
    final ImageView buttonher = (ImageView)findViewById(R.id.ejer8);
    buttonher.setImageResource(R.drawable.ic_tool_8);
    LinearLayout info = (LinearLayout)findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        // Because isPaused is already true when onStop runs, resumeOnStart stays false and the
        // countdown waits for continue when the user returns.
        isPaused = true;
        Intent i = new Intent(MainActivity8.this, DetailActCls.class);
        i.putExtra("titulo", titulo);
        i.putExtra("desc",desc);
        i.putExtra("gif",gif);
        i.putExtra("video",video);
        startActivity(i);
      }
    });

    // Default preferences hold the sound settings: "voz" enables spoken cues and "pito" the
    // whistle, both on when unset.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    String durString  = "35";
    duration = Integer.parseInt(durString);

    //LINEAR ABAJO IMG
    ImageView linearAbajoImg = (ImageView)findViewById(R.id.buttonInfoClases);
    linearAbajoImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        gifImageView.stopAnimation();
        isPaused = true;

        DialogInfoWeider dialogInfo = new DialogInfoWeider(MainActivity8.this);

      }
    });

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    // any active subscription hides the banner
    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
    {
      mBottomBanner.setVisibility(View.GONE);
    }
    else {
      if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
      {
        mBottomBanner.setVisibility(View.GONE);
      }
      else {
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {
          mBottomBanner.setVisibility(View.GONE);
        }

        else{
          // Reached only when all three subscription flags are false, so subscribers never trigger
          // an ad request.
          setUpBottomBanner();
        }
      }
    }

    //CONTINUAR
    ImageView continuar = (ImageView)findViewById(R.id.continuar);
    continuar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.startAnimation();
        isPaused = false ;
        isCanceled = false ;
        // Resumes from the stored value rather than from duration; pausing at 20350 ms restarts a
        // 20350 ms timer that shows 20 and progress 58.
        long millisInFuture  = timeRemaining ;
        // The older timer is cancelled first so that only one timer updates the views and reaches
        // onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture , 100) {
          @Override
          public void onTick(long millisUntilFinished) {
            // The pause and cancel flags stop the timer: it cancels itself on the first tick after
            // either flag is set, and timeRemaining keeps the last value seen before that.
            if (!isPaused && !isCanceled)
            {
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // Divides by duration*10, i.e. 350: 35000 ms gives 100 and 17500 ms gives 50, so the
              // bar reads as a percentage of the full exercise.
              int progress = (int) (millisUntilFinished / (duration * 10));
              progressBar.setProgress(progress);
              timeRemaining = millisUntilFinished ;
            }
            else {
              cancel();
            }
          }

          @Override
          public void onFinish() {
            onCountdownFinish();
          }
        }.start();

        if(sharedPref.getBoolean("voz", true)) {
          String contiueStr = getResources().getString(R.string.sn_weiter);
          ttsManager.initQueue(contiueStr);
        }

      }
    });

    //PAUSA
    final ImageView pausa = (ImageView)findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        gifImageView.stopAnimation();

        if(sharedPref.getBoolean("voz", true)) {
          String pauseStr = getResources().getString(R.string.sn_pause);
          ttsManager.initQueue(pauseStr);
        }
        // The timer is not cancelled here; it cancels itself on its next tick.
        isPaused = true ;

      }
    });

    //PREVIOUS
    final ImageView left = (ImageView)findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        isPaused = true;
        // Both flags are set so the running timer stops on its next tick while this activity is
        // being finished.
        isCanceled = true ;

        if (sharedPref.getBoolean("voz", true)) {
          String pause = getResources().getString(R.string.pausa);
          String ejercicio = ejercicioName;
          // Announces this exercise's own name, whereas next and a finished countdown announce
          // ejercicioNext.
          ttsManager.initQueue(pause + ejercicio);
        }

        Intent i = new Intent(MainActivity8.this, Pause_8.class);
        startActivity(i);
        // Zero for both animations switches screens without a transition, and finish removes this
        // screen from the back stack.
        overridePendingTransition(0, 0);
        finish();
      }
    });

    //NEXT
    final ImageView right = (ImageView)findViewById(R.id.right);
    right.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        isPaused = true;
        isCanceled = true ;

        if (sharedPref.getBoolean("voz", true)) {
          String pause = getResources().getString(R.string.pausa);
          String ejercicio = ejercicioNext;
          ttsManager.initQueue(pause + ejercicio);
        }

        // Same destination as a finished countdown, so skipping ahead and completing the exercise
        // both lead to Pause_9.
        Intent i = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
      }
    });

    //CIERRE RUTINA
    ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The dialog shows itself from its constructor; the countdown stays paused if the user
        // dismisses it.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
      }
    });

    //BUTTON SHARED
    ImageView buttonShared = (ImageView)findViewById(R.id.buttonShare);
    buttonShared.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        isPaused = true;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));

      }
    });

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    progressBar.setRotation(180);

    textView = (TextView)findViewById(R.id.timer);

    ttsManager = new TTSManager();
    // Created before the first timer starts; the listeners and onCountdownFinish use it only when
    // they run.
    ttsManager.init(this);

    int millisInFuture = duration * 1000 ;

    // The first countdown starts as soon as onCreate runs, from the full 35000 ms.
    countDownTimer = new CountDownTimer(millisInFuture, 100) {
      @Override
      public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled)
        {
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          int progress = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progress);
          timeRemaining = millisUntilFinished ;
        }
        else {
          cancel();
        }
      }

      @Override
      public void onFinish() {
        onCountdownFinish();
      }
    }.start();

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Restarts the GIF on every return to the foreground, even while the countdown is paused.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        // Simulating the continue click rebuilds the timer from timeRemaining and replays the
        // spoken continue cue.
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Only a running countdown is suspended; the timer is cancelled directly so it cannot reach
    // onFinish and open the pause screen while stopped.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    gifImageView.stopAnimation();
  }


  @Override
  public void onBackPressed() {

    // super is not called, so back does not finish the activity; it asks for confirmation through
    // the close-routine dialog instead.
    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity8.this);

    gifImageView.stopAnimation();
    isPaused = true;
  }

  /**
   * Builds and shows its dialog entirely in the constructor, so creating an instance is the whole
   * use; its buttons act on the outer activity.
   */
  private class DialogCerrarRutina{

    private DialogCerrarRutina(Context context){

      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Cancelable, so back or a tap outside dismisses it like the close and continue buttons,
      // leaving the countdown paused.
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

      ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

      buttonCerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      buttonSalir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // This stops the timer, and this activity is finished below.
          isCanceled = true ;
          startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno2.class));
          dialog.dismiss();
          finish();
        }
      });

      buttonContinuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Only closes the dialog; the countdown resumes when the user presses the continue
          // button.
          dialog.dismiss();
        }
      });
      dialog.show();
    }
  }


  // whistle and voice alert after timer finished, then go to the next pause
  private void onCountdownFinish() {

    // The last tick can leave the bar above zero, e.g. 400 ms left gives 1, so it is cleared here.
    progressBar.setProgress(0);

    if(sharedPref.getBoolean("pito", true)) {
      SoundPool.playWhistle(getApplicationContext());
    }
    if(sharedPref.getBoolean("voz", true)) {
      String pause = getResources().getString(R.string.pausa);
      String ejercicio = ejercicioNext;
      ttsManager.initQueue(pause + ejercicio);
    }
    Intent i = new Intent(MainActivity8.this, Pause_9.class);
    startActivity(i);
    overridePendingTransition(0, 0);
    finish();
  }


  //ADS
  private void setUpBottomBanner() {
    // addTestDevice marks requests from the device with this id as test ad requests.
    AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
    mBottomBanner.loadAd(adRequest);

    // Both callbacks are empty, so load and close events do not change the screen.
    mBottomBanner.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {

      }

      @Override
      public void onAdClosed() {

      }
    });
  }

  /** Called when returning to the activity */
  @Override
  public void onResume() {
    super.onResume();
    // The banner is looked up in onCreate even when subscriptions hide it, so it still receives
    // these lifecycle calls.
    if (mBottomBanner != null) {
      mBottomBanner.resume();
    }
  }

  /** Called when leaving the activity */
  @Override
  public void onPause() {
    super.onPause();
    if (mBottomBanner != null) {
      mBottomBanner.pause();
    }
  }

  /** Called before the activity is destroyed */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mBottomBanner != null) {
      mBottomBanner.destroy();
    }
  }
}
