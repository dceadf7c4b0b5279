/*
 * Runs a 90-second rest countdown before the next exercise, showing that exercise's name, GIF and
 * a shrinking progress bar, with buttons to pause, resume, skip back or forward, get info, share
 * or quit. onCreate wires every view, starts text-to-speech and the ads, and starts the first
 * timer. The timers and the click handlers share the isPaused and isCanceled flags: a handler only
 * sets a flag, and the timer's next tick cancels itself. timeRemaining keeps the last ticked
 * value, so the play button, and onStart through it, can build a new timer that continues from
 * there. Subscription flags in the MyPrfDB file decide whether ads appear; whistle and voice
 * toggles come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

  /**
   * Private preferences file that holds the subscription flags; the "pito" and "voz" toggles are
   * read from the default preferences in sharedPref instead.
   */
  public static final String PREF_FILE = "MyPrfDB";
  private SharedPreferences sharedPref;

  //-----------------------------------------------

  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


  private ProgressBar progressBar;
  private TextView textView;
  /**
   * Rest length in seconds (90); the tick handlers divide remaining milliseconds by ten times this
   * to get a 0 to 100 progress value.
   */
  private int duration;
  private GifImageView gifImageView;

  String ejercicioName;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicioDesc;
  String ejercicio0Name;


  private TTSManager ttsManager = null;

  /**
   * These flags are set by UI handlers and only take effect at the timer's next tick, which then
   * cancels the timer.
   */
  private boolean isPaused = false;
  private boolean isCanceled = false;
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the user
   * had already paused stays paused.
   */
  private boolean resumeOnStart = false;

  private AdView mBottomBanner;

  private SharedPreferences getPreferenceObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }

  private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
  }

  /**
   * Returns false for a flag that was never saved, so an install with no stored flags counts as
   * not subscribed.
   */
  public boolean getSubscribeItemValueFromPref(String itemId) {
    SharedPreferences pref = getPreferenceObject();
    return pref.getBoolean(itemId, false);
  }

  public void saveSubscribeItemValueToPref(String itemId, boolean value) {
    getPreferenceEditObject().putBoolean(itemId, value).commit();
  }


  private InterstitialAd mInterstitialAd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio_giantset);

    // Name of the exercise before this rest; only the left arrow speaks it.
    ejercicio0Name = this.getResources().getString(R.string.man_m8_13);

    // ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo all describe the upcoming
    // exercise and are passed on to the detail screen.
    ejercicioName = this.getResources().getString(R.string.barra_m8_6);
    ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m8_6);
    ejercicioGif = "barra_m8_6.gif";
    ejercicioVideo = "3x9CD2-sm40";

    TextView mTextview = (TextView) findViewById(R.id.titulo);
    mTextview.setText(ejercicioName);


    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    try {
      // A missing or unreadable asset is swallowed and leaves this GIF view without content; the
      // rest of the screen still works.
      byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ex) {
    }

    ImageView logo = (ImageView) findViewById(R.id.ejer10);
    logo.setImageResource(R.drawable.ic_ejercicios);
    logo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


    ImageView image = (ImageView) findViewById(R.id.image);
    image.setImageResource(R.drawable.clases_b_05);

    // Copied into final locals so the anonymous listener below can capture them.
    final String tituloActivity = ejercicioName;
    final String descActivity = ejercicioDesc;
    final String gifActivity = ejercicioGif;
    final String videoActivity = ejercicioVideo;
    LinearLayout info = (LinearLayout) findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        gifImageView.stopAnimation();
        // isPaused is already true when the detail screen hides this one, so onStop does not mark
        // the countdown for resuming, and the user must press play on return.
        isPaused = true;

        Intent detailIntent = new Intent(Pause_10.this, DetailActCls.class);
        detailIntent.putExtra("titulo", tituloActivity);
        detailIntent.putExtra("desc", descActivity);
        detailIntent.putExtra("gif", gifActivity);
        detailIntent.putExtra("video", videoActivity);

        startActivity(detailIntent);

      }
    });


    //------------------------------------

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


    // A true monthly flag hides the banner and no ad is requested; in every other case
    // setUpBottomBanner loads one.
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


    //-------------------------------------

    TextView textPausa = (TextView) findViewById(R.id.textPausa);
    textPausa.setText(R.string.preparate);


    // The "pito" and "voz" toggles in these default preferences are read with a default of true
    // when never saved.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    duration = Integer.parseInt("90");
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // The bar is drawn turned half a turn, so it empties from the opposite end.
    progressBar.setRotation(180);
    textView = (TextView) findViewById(R.id.timer);

    //---------------------------

    ttsManager = new TTSManager();
    // Text-to-speech is initialised before any timer or button can queue speech through initQueue.
    ttsManager.init(Pause_10.this);


    //--------------------------


    final long duration = this.duration * 1000;


    //---------------------------

    ImageView mMenuInfo = (ImageView) findViewById(R.id.buttonInfoClases);
    mMenuInfo.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {


        gifImageView.stopAnimation();
        isPaused = true;

        // Opening the info dialog pauses the countdown, and closing the dialog does not resume it;
        // only play does.
        new DialogInfoGiantSet(Pause_10.this);
      }

    });



    //-------------------------------

    countDownTimer = new CountDownTimer(duration, 100) {
      @Override
      public void onTick(long millisUntilFinished) {
        // Once a flag is set this timer cancels itself, and timeRemaining keeps the value stored
        // by the previous tick.
        if (isPaused || isCanceled) {
          cancel();
        } else {
          // Integer division shows whole seconds left, for example 44900 ms shows 44.
          textView.setText(String.valueOf(millisUntilFinished / 1000));
          // With duration 90 the divisor is 900, so 90000 ms gives 100, 45000 ms gives 50, and
          // anything under 900 ms gives 0.
          int progress = (int) (millisUntilFinished / (Pause_10.this.duration * 10));
          progressBar.setProgress(progress);

          timeRemaining = millisUntilFinished;
        }
      }

      @Override
      public void onFinish() {
        Boolean pito = sharedPref.getBoolean("pito", true);
        if (pito == true) {

          SoundPool.playWhistle(getApplicationContext());

        }

        Boolean voz = sharedPref.getBoolean("voz", true);
        if (voz == true) {


          String text = ejercicioName;

          ttsManager.initQueue(text);


        }


        // finishAffinity closes this activity together with those below it in the task, so going
        // back from the next exercise does not land on this rest screen.
        progressBar.setProgress(0);
        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finishAffinity();

      }


    }.start();


    //-------------------------------------



    ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
    buttonClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog shows itself in its constructor, so the reference is not used again.
        Pause_10.DialogCerrarRutina dialogQuit = new Pause_10.DialogCerrarRutina(Pause_10.this);


        gifImageView.stopAnimation();
        // If the dialog is closed with continue or the close icon, the countdown stays paused
        // until play is pressed.
        isPaused = true;


      }
    });



    //-----------------------

    ImageView mMenuShare = (ImageView) findViewById(R.id.buttonShare);
    mMenuShare.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {

        gifImageView.stopAnimation();
        // The flag is set before the share chooser covers the screen, so onStop does not mark the
        // countdown for resuming.
        isPaused = true;


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share with"));
      }

    });


    //------------------------


    //--------------------------


    ImageView play = (ImageView) findViewById(R.id.continuar);
    play.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Boolean voz = sharedPref.getBoolean("voz", true);
        if (voz == true) {


          String text = getResources().getString(R.string.sn_weiter);

          ttsManager.initQueue(text);


        }

        gifImageView.startAnimation();
        isPaused = false;
        isCanceled = false;
        // The new timer starts from timeRemaining, the last value stored by a tick of the earlier
        // timer.
        long remainingMillis = timeRemaining;
        if (countDownTimer != null) {
            // Cancelling the old timer first keeps two timers from ticking and both reaching
            // onFinish, which would open the next exercise twice.
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(remainingMillis, 100) {
          @Override
          public void onTick(long millisUntilFinished) {
            if (isPaused || isCanceled) {
              cancel();
            } else {
              textView.setText(String.valueOf(millisUntilFinished / 1000));
              // Progress still divides by the full 90-second length rather than the resumed
              // length, so the bar continues from the point where it stopped.
              int progress = (int) (millisUntilFinished / (Pause_10.this.duration * 10));
              progressBar.setProgress(progress);

              timeRemaining = millisUntilFinished;
            }
          }

          // Like the first timer, this finish follows "pito" and "voz".
          @Override
          public void onFinish() {

            Boolean pito = sharedPref.getBoolean("pito", true);
            if (pito == true) {
              SoundPool.playWhistle(getApplicationContext());
            }

            Boolean voz = sharedPref.getBoolean("voz", true);
            if (voz == true) {
              String text = ejercicioName;

              ttsManager.initQueue(text);
            }


            progressBar.setProgress(0);
            Intent intent = new Intent(Pause_10.this, MainActivity10.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finishAffinity();

          }
        };
        countDownTimer.start();
      }
    });


    ImageView pausa = (ImageView) findViewById(R.id.pausa);
    pausa.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        gifImageView.stopAnimation();
        // Pause only sets the flag; the running timer cancels itself on its next tick.
        isPaused = true;

        Boolean voz = sharedPref.getBoolean("voz", true);
        if (voz == true) {


          String text = getResources().getString(R.string.sn_pause);

          ttsManager.initQueue(text);


        }

      }
    });

    ImageView left = (ImageView) findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isPaused = true;
        // isCanceled is set as well as isPaused, so the current timer stops before navigation.
        isCanceled = true;

        Boolean voz = sharedPref.getBoolean("voz", true);
        if (voz == true) {

          String text = ejercicio0Name;

          ttsManager.initQueue(text);

        }

        // Left returns to the previous workout screen with no transition animation; finish()
        // removes only this activity.
        Intent intent = new Intent(Pause_10.this, MainActivity9.class);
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

        Boolean voz = sharedPref.getBoolean("voz", true);
        if (voz == true) {

          String text = ejercicioName;

          ttsManager.initQueue(text);

        }

        // Right skips the rest and opens the same screen a finished countdown would.
        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

      }


    });

    //--------------------------------------------

    mInterstitialAd = new InterstitialAd(this.getApplicationContext());

    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

    mInterstitialAd.isLoaded();

    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        // Each closed interstitial triggers a new request, so another can be ready for the next
        // quit.
        requestNewInterstitial();
      }
    });


    // Loading starts here, so an ad may be ready by the time the quit dialog is used.
    requestNewInterstitial();


    //---------------------------------------------------


  }// fin

  //--------------------------

  protected void onStart() {

    super.onStart();

    gifImageView.startAnimation();

    // Only a countdown interrupted by onStop is resumed. performClick runs the play handler,
    // including its voice announcement and the new timer.
    if (resumeOnStart) {
        resumeOnStart = false;
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop() {

    super.onStop();
    // A running countdown is paused and its timer cancelled while the screen is hidden, and it is
    // flagged for onStart. countDownTimer is always assigned in onCreate before this can run.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }

    gifImageView.stopAnimation();

  }

  @Override
  public void onBackPressed() {

    // Back does not leave directly; it opens the quit dialog and pauses the countdown.
    DialogCerrarRutina dialogQuit = new DialogCerrarRutina(Pause_10.this);


    gifImageView.stopAnimation();
    isPaused = true;

  }


  /**
   * Quit confirmation that shows itself when constructed; its buttons use the outer activity's
   * preferences, interstitial and isCanceled flag.
   */
  private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//set transparent background
      dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
      ImageView mCloseButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button mQuitButton = (Button) dialog.findViewById(R.id.buttonSalir);
      Button mContinueButton = (Button) dialog.findViewById(R.id.buttonContinuar);
      mCloseButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

          dialog.dismiss();

        }
      });
      mQuitButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

          // The workout overview screen is started before this activity finishes.
          startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));


          //-----------------------

          if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
              getSubscribeItemValueFromPref(SubsActivity.yearlyId);
            }
          } else {
            // Without the monthly flag, the interstitial loaded in onCreate is shown as the user
            // quits.
            mInterstitialAd.show();
          }

          //---------------------------------------------


          isCanceled = true;
          // isCanceled stops any further tick from acting before finish() completes.
          dialog.dismiss();
          finish();
        }
      });
      mContinueButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

          // Continue only dismisses the dialog; the countdown stays paused until play is pressed.
          dialog.dismiss();


        }
      });
      dialog.show();
    }

  }

  private void requestNewInterstitial() {
    // Both ad requests register DEVICE_ID as a test device, so that device receives test ads.
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

    mInterstitialAd.loadAd(adRequest);
  }


  private void setUpBottomBanner() {
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();


    // The listener is attached after loadAd, and both of its callbacks do nothing.
    mBottomBanner.loadAd(adRequest);


    mBottomBanner.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {


      }

      @Override
      public void onAdClosed() {
        //Do nothing
      }
    });

  }
  //////////////////////////////////////////////////////

  @Override
  public void onResume() {
    super.onResume();

    // The banner's pause, resume and destroy follow the activity's lifecycle; the null check
    // covers a layout without the banner view.
    if (mBottomBanner != null)
      mBottomBanner.resume();

  }

  @Override
  public void onPause() {
    super.onPause();

    if (mBottomBanner != null)
      mBottomBanner.pause();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (mBottomBanner != null)
      mBottomBanner.destroy();

  }


}
