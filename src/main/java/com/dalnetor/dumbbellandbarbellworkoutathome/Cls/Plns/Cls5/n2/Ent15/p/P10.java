/*
 * Runs one timed exercise step of a routine. It shows the exercise name and GIF, counts down 40
 * seconds on a label and a progress bar, and on finish whistles and speaks according to the "pito"
 * and "voz" preferences before moving to the next step activity M10. The shared flags isPaused and
 * isCanceled are the only way to stop a running countdown: buttons, the exit dialog and onStop set
 * them, and the timer cancels itself on its next tick. timeRemaining holds the last ticked value,
 * so the continue button, and onStart after onStop, can build a new timer from it. Subscription
 * flags in the "MyPrfDB" file decide whether the bottom banner is loaded and whether the
 * interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

  /**
   * Name, description, asset file and video id of the current exercise. ejercicio0Name is the name
   * spoken when the left button goes back a step.
   */
  String ejercicioName;
  String ejercicioDesc;
  String ejercicioGif;
  String ejercicioVideo;
  String ejercicio0Name;

  private GifImageView gifImageView;
  private TextView textView;
  private ProgressBar progressBar;

  private SharedPreferences sharedPref;

  private int duration;

  private TTSManager ttsManager = null;

  /**
   * Read by every timer tick, and setting either flag stops a running countdown at its next tick.
   * isCanceled marks leaving this step; isPaused marks a stop that the continue button can undo.
   */
  private boolean isPaused = false;
  private boolean isCanceled = false;
  /**
   * Milliseconds left at the last processed tick. It starts at 0 and changes only inside onTick,
   * and the continue button builds its new timer from this value.
   */
  private long timeRemaining = 0;
  private CountDownTimer countDownTimer;
  /**
   * Set by onStop when it interrupts a running countdown, and consumed once by onStart to resume
   * it.
   */
  private boolean resumeOnStart = false;

  public static final String PREF_FILE = "MyPrfDB";

  /**
   * Passed as the test device to every AdRequest built in this class.
   */
  public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

  /**
   * Mode 0 is Context.MODE_PRIVATE. Both helpers open the same named file, which is separate from
   * the default preferences that hold "pito" and "voz".
   */
  private SharedPreferences getPreferenceObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }

  private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
  }

  /**
   * Returns false for any id never saved, so without a stored flag the user counts as not
   * subscribed.
   */
  public boolean getSubscribeItemValueFromPref(String id) {
    return getPreferenceObject().getBoolean(id, false);
  }

  public void saveSubscribeItemValueToPref(String id, boolean value) {
    // commit writes synchronously and returns only once the save has finished.
    getPreferenceEditObject().putBoolean(id, value).commit();
  }

  private AdView mBottomBanner;

  private InterstitialAd mInterstitialAd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);

    ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

    buttonInfoClases.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;

            // Pausing before opening the info dialog stops the countdown at its next tick. Closing
            // that dialog does not resume the countdown; only the continue button does.
            new DialogInfoClases5Nivel2Entreno15(P10.this);
          }
        });

    ejercicio0Name = getResources().getString(R.string.z64);

    ejercicioName = getResources().getString(R.string.z65);
    ejercicioDesc = getResources().getString(R.string.Desc_z65);
    ejercicioGif = "z65.gif";
    ejercicioVideo = "BCW8kgr8D9c";

    TextView titulo = (TextView) findViewById(R.id.titulo);
    titulo.setText(ejercicioName);

    gifImageView = (GifImageView) findViewById(R.id.gifImageView);

    try {
      InputStream inputStream = getAssets().open(ejercicioGif);
      byte[] bytes = IOUtils.toByteArray(inputStream);
      gifImageView.setBytes(bytes);
      gifImageView.startAnimation();
    } catch (IOException ex) {
    }

    ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
    ejer10.setImageResource(R.drawable.ic_ejercicios);
    ejer10.setColorFilter(
        ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo),
        PorterDuff.Mode.SRC_IN);

    ImageView imageRutina = findViewById(R.id.image);
    imageRutina.setImageResource(R.drawable.clases_05);

    // Final copies so the anonymous listener can capture them. They are passed to the detail
    // screen as extras under the keys titulo, desc, gif and video.
    final String titulo00 = ejercicioName;
    final String desc00 = ejercicioDesc;
    final String gif00 = ejercicioGif;
    final String video00 = ejercicioVideo;

    LinearLayout info10 = findViewById(R.id.info);

    info10.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(P10.this, DetailActCls.class);

            intent.putExtra("titulo", titulo00);
            intent.putExtra("desc", desc00);
            intent.putExtra("gif", gif00);
            intent.putExtra("video", video00);

            startActivity(intent);
          }
        });

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

    // Only the monthly flag decides here. When it is true the banner is hidden, and the biyearly
    // and yearly checks inside set the same GONE state again. When it is false the banner is
    // loaded, whatever the other two flags hold.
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

    TextView textPausa = (TextView) findViewById(R.id.textPausa);
    textPausa.setText(R.string.preparate);

    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    // Step length in seconds. The timer total, the seconds label and the progress formula all
    // derive from it.
    duration = Integer.parseInt("40");

    progressBar = (ProgressBar) findViewById(R.id.progressBar);
    // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
    // falls.
    progressBar.setRotation(180);

    textView = (TextView) findViewById(R.id.timer);

    ttsManager = new TTSManager();
    ttsManager.init(this);

    // The first countdown starts at once in onCreate, with a total of duration*1000 = 40000 ms and
    // an interval of 100.
    countDownTimer = new CountDownTimer(duration * 1000, 100) {

      public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
          // Integer division floors the value: 39950 ms shows 39, and 999 ms shows 0.
          textView.setText(String.valueOf(millisUntilFinished / 1000));

          // Dividing by duration*10 turns milliseconds into a percentage of the full step. With
          // duration 40 the divisor is 400, so 20000 ms left gives 50 and 40000 gives 100.
          int progressPercentage = (int) (millisUntilFinished / (duration * 10));
          progressBar.setProgress(progressPercentage);

          timeRemaining = millisUntilFinished;
        } else {
          // A pause or cancel takes effect here, on the next tick, and leaves timeRemaining at the
          // previous tick's value.
          this.cancel();
        }
      }

      public void onFinish() {
        if (sharedPref.getBoolean("pito", true)) {
          SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
          String ejercicioVoz = ejercicioName;
          ttsManager.initQueue(ejercicioVoz);
        }

        progressBar.setProgress(0);

        Intent i = new Intent(P10.this, M10.class);
        startActivity(i);

        overridePendingTransition(0, 0);
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity. M10 was started just before, so it is not among them.
        finishAffinity();
      }
    }.start();

    ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
    cerrar.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog is shown by its own constructor, so creating it is enough.
            DialogCerrarRutina cerrarRut = new DialogCerrarRutina(P10.this);

            gifImageView.stopAnimation();

            isPaused = true;
          }
        });

    ImageView share = (ImageView) findViewById(R.id.buttonShare);
    share.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
          }
        });

    ImageView continuar = (ImageView) findViewById(R.id.continuar);

    continuar.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (sharedPref.getBoolean("voz", true)) {
              String continuarV = getResources().getString(R.string.sn_weiter);
              ttsManager.initQueue(continuarV);
            }

            // Both flags are cleared because the new timer's ticks check them exactly as the first
            // timer's did.
            gifImageView.startAnimation();

            isPaused = false;
            isCanceled = false;

            // Restarts from the last ticked value. Like the first timer, its finish whistles only
            // when "pito" is on and speaks the name only when "voz" is on.
            if (countDownTimer != null) {
                // Any previous timer is cancelled first, so two timers never update the same label
                // and bar at once.
                countDownTimer.cancel();
            }
            // Built from timeRemaining rather than duration, so the step resumes where the last
            // tick left off. Progress still divides by duration*10, so the bar keeps its 40-second
            // scale.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {

              public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                  textView.setText(String.valueOf(millisUntilFinished / 1000));

                  int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                  progressBar.setProgress(progressPercentage);

                  timeRemaining = millisUntilFinished;
                } else {
                  this.cancel();
                }
              }

              public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                  SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                finishAffinity();
              }
            }.start();
          }
        });

    ImageView pausa = (ImageView) findViewById(R.id.pausa);

    pausa.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            gifImageView.stopAnimation();

            // The countdown stops at its next tick, and timeRemaining keeps the value to resume
            // from.
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {
              String pausaV = getResources().getString(R.string.sn_pause);
              ttsManager.initQueue(pausaV);
            }
          }
        });

    ImageView left = (ImageView) findViewById(R.id.left);
    left.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            isPaused = true;
            // Setting isCanceled as well as isPaused means a tick after this activity closes
            // cancels the timer, and onStop does not arm a resume.
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
              String ejercicioVoz = ejercicio0Name;
              ttsManager.initQueue(ejercicioVoz);
            }

            // Left goes back to M9 and announces ejercicio0Name, while right goes on to M10 with
            // the current name. Both call finish rather than finishAffinity, so only this activity
            // closes.
            Intent i = new Intent(P10.this, M9.class);
            startActivity(i);

            overridePendingTransition(0, 0);
            finish();
          }
        });

    ImageView right = (ImageView) findViewById(R.id.right);
    right.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
              String ejercicioVoz = ejercicioName;
              ttsManager.initQueue(ejercicioVoz);
            }

            Intent i = new Intent(P10.this, M10.class);
            startActivity(i);

            overridePendingTransition(0, 0);
            finish();
          }
        });

    mInterstitialAd = new InterstitialAd(getApplicationContext());
    mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

    mInterstitialAd.isLoaded();

    // A fresh interstitial is loaded after each one closes, so one can be ready for the next exit.
    mInterstitialAd.setAdListener(
        new AdListener() {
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

    // The GIF restarts on every start, because onStop stops it.
    gifImageView.startAnimation();
    if (resumeOnStart) {
        resumeOnStart = false;
        // Resumes through the continue button's listener. The resume therefore rebuilds the timer
        // from timeRemaining and, when "voz" is on, also speaks the continue phrase.
        findViewById(R.id.continuar).performClick();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Only a countdown that is actually running is interrupted and marked for resume. A user pause
    // or a step exit is left as it is.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }

    gifImageView.stopAnimation();
  }

  @Override
  public void onBackPressed() {
    // Back shows the exit dialog and pauses instead of leaving, since super.onBackPressed is not
    // called.
    DialogCerrarRutina cerrarRut = new DialogCerrarRutina(P10.this);

    gifImageView.stopAnimation();

    isPaused = true;
  }

  private void requestNewInterstitial() {
    AdRequest adRequest =
        new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

    mInterstitialAd.loadAd(adRequest);
  }

  /**
   * An inner class, so its listeners can reach the activity's finishAffinity, preferences,
   * interstitial and isCanceled.
   */
  private class DialogCerrarRutina {

    private DialogCerrarRutina(Context context) {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setContentView(R.layout.dialog_cerrar_rutina);

      ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
      Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
      Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

      buttonCerrar.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });

      buttonSalir.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Exit closes this activity and those below it with the same affinity, then opens
              // C5N2E15. The interstitial is shown only when the monthly flag is false.
              finishAffinity();
              startActivity(new Intent(getApplicationContext(), C5N2E15.class));

              if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                  getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
              } else {
                mInterstitialAd.show();
              }

              // Set after finishing, so any remaining tick of the timer cancels it.
              isCanceled = true;
            }
          });

      buttonContinuar.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Only closes the dialog. The countdown stays paused until the continue button on
              // the screen is pressed.
              dialog.dismiss();
            }
          });

      dialog.show();
    }
  }

  /**
   * The listener's callbacks are empty, so loading or closing the banner changes nothing else on
   * the screen.
   */
  private void setUpBottomBanner() {
    AdRequest bottomAdRequest =
        new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

    mBottomBanner.loadAd(bottomAdRequest);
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
    // Forwards the lifecycle to the banner. It gets these calls even when it was hidden and never
    // loaded.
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
