/*
 * Runs a 60-second countdown before one exercise in a workout sequence, showing the exercise name,
 * an animated GIF from assets and a progress bar, then opens MainActivity17. Buttons, the Back key
 * and onStop share the flags isPaused and isCanceled. The active CountDownTimer checks these flags
 * on each 100 ms tick and cancels itself, while timeRemaining keeps the time left so the continue
 * button can build a new timer from that point. When time runs out, a whistle and the spoken
 * exercise name play, depending on preferences. Subscription flags in a private preference file
 * decide whether a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

   /**
    * Private preference file holding the subscription booleans; it is opened with mode 0, which is
    * Context.MODE_PRIVATE.
    */
   public static final String PREF_FILE = "MyPrfDB";
   /**
    * Passed to AdRequest.Builder.addTestDevice so that device is served test ads.
    */
   public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
   private SharedPreferences getPreferenceObject() {
      return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
   }
   private SharedPreferences.Editor getPreferenceEditObject() {
      SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
      return pref.edit();
   }
   /**
    * Returns false when the key was never saved, so a missing subscription entry counts as not
    * subscribed.
    */
   public boolean getSubscribeItemValueFromPref(String subsItemType){
      SharedPreferences pref = getPreferenceObject();
      return pref.getBoolean(subsItemType, false);
   }
   /**
    * Writes synchronously with commit(), so the value is stored when the call returns; commit's
    * boolean result is not checked.
    */
   public void saveSubscribeItemValueToPref(String subsItemType, boolean value){
      SharedPreferences.Editor editor = getPreferenceEditObject();
      editor.putBoolean(subsItemType, value);
      editor.commit();
   }

   //VIDEO EJERCICIO
   String ejercicioDesc, ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo;

   /**
    * Default app preferences, read for the "pito" and "voz" keys that gate the whistle and the
    * spoken text; both default to true when unset.
    */
   private SharedPreferences sharedPref;

   //TEXT TO SPEECH
   private TTSManager ttsManager = null;

   // TIMER
   private int duration;
   private ProgressBar progressBar;
   private TextView textView;
   /**
    * Set by the controls that stop the countdown; the running timer sees it on its next tick and
    * cancels itself, so a pause takes effect within about 100 ms.
    */
   private boolean isPaused = false;
   /**
    * Set when leaving toward another screen and cleared only by the continue button; together with
    * isPaused it keeps onStop from arming an automatic resume.
    */
   private boolean isCanceled = false;
   /**
    * Milliseconds left at the last tick and the starting value for the timer that the continue
    * button builds; zero until the first tick runs.
    */
   private long timeRemaining = 0;
   private CountDownTimer countDownTimer;
   /**
    * Armed by onStop when the countdown was running, and consumed by onStart to resume it.
    */
   private boolean resumeOnStart = false;

   //GIF IE
   private GifImageView gifImageView;

   //BANNERS
   private AdView mBottomBanner;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
      this.setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

      ejercicio0Name = getResources().getString(R.string.man_m3_18);
      ejercicioName = getResources().getString(R.string.man_m3_18);
      ejercicioDesc = getResources().getString(R.string.Desc_man_m3_18);
      // Asset file name that is read below into the GifImageView and also passed to the detail
      // screen.
      ejercicioGif = "man_m3_18.gif";
      // Sent as the "video" extra to DetailActCls.
      ejercicioVideo = "T7TWaIo9Oxs";

      final TextView titulo = (TextView) findViewById(R.id.titulo);
      titulo.setText(ejercicioName);

      gifImageView = (GifImageView) findViewById(R.id.gifImageView);
      InputStream inputStream = null;
      // The whole GIF is read into memory because GifImageView takes raw bytes; on an IOException
      // the view stays empty and setup continues.
      try {
         inputStream = getAssets().open(ejercicioGif);
         byte[] bytes = IOUtils.toByteArray(inputStream);
         gifImageView.setBytes(bytes);
         gifImageView.startAnimation();
      } catch (IOException e) {
      }

      ImageView icon = findViewById(R.id.ejer17);
      icon.setImageResource(R.drawable.ic_ejercicios);
      icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

      ImageView imageView = findViewById(R.id.image);
      imageView.setImageResource(R.drawable.clases_b_09);

      // Final copies so the anonymous click listener below can capture them.
      final String titulo1 = ejercicioName;
      final String desc = ejercicioDesc;
      final String gif1 = ejercicioGif;
      final String video = ejercicioVideo;

      // CLICK INFORMATION
      LinearLayout llInfoEntreno = findViewById(R.id.info);
      llInfoEntreno.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // STOP GIFIE
            gifImageView.stopAnimation();
            // Setting isPaused before leaving means onStop sees the timer as already stopped and
            // does not arm resumeOnStart, so the countdown stays paused on return until continue
            // is pressed.
            isPaused = true;
            Intent intent = new Intent(Pause_17.this, DetailActCls.class);
            intent.putExtra("titulo", titulo1);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif1);
            intent.putExtra("video", video);
            startActivity(intent);
         }
      });

      // BANNERS
      mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
      // The banner is hidden when the monthly subscription flag is saved as true; otherwise
      // setUpBottomBanner requests an ad.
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
      //PREFERENCIAS SONIDO Y VOZ
      sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

      // TIMER

      duration = Integer.parseInt("60");
      progressBar = findViewById(R.id.progressBar);

      // Rotated 180 degrees so the bar empties from the opposite end as progress falls.
      progressBar.setRotation(180);

      textView = findViewById(R.id.timer);

      //TEXT TO SPEECH (TTS)
      ttsManager = new TTSManager();
      // Initialised here so speech is ready before the timer or the buttons queue text.
      ttsManager.init(this);

      // 60 s * 1000 = 60000 ms for the first countdown.
      final long milliInFuture = (long) (duration * 1000);


      // INFO DIALOG
      ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
      imageViewInfo.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Only constructed with this activity; the countdown is already paused through
            // isPaused.
            DialogInfoClase9Entreno13 dialogInfo = new DialogInfoClase9Entreno13(Pause_17.this);
         }
      });

      // Ticks every 100 ms from 60000 ms; each tick first checks the shared flags, so pausing
      // needs no direct reference to this timer.
      countDownTimer = new CountDownTimer(milliInFuture, 100) {

         @SuppressLint("SetTextI18n")
         @Override

         public void onTick(long millisUntilFinished) {
            // Cancel the countdown timer if it is paused or canceled
            if (isPaused || isCanceled) {
               // Cancelling from inside the tick stops further ticks, and timeRemaining keeps the
               // value from the previous tick.
               cancel();
               return;
            }

            // Update the text view and progress bar with the remaining time
            textView.setText("" + millisUntilFinished / 1000);
            // duration * 10 = 600, so the remaining milliseconds map to 0..100: 60000/600 = 100 at
            // the start and 30000/600 = 50 halfway; the label shows truncated whole seconds, so
            // 59900 ms shows 59.
            int progress = (int) (millisUntilFinished / (duration * 10));
            progressBar.setProgress(progress);

            // Update the remaining time to be saved in case of cancellation
            timeRemaining = millisUntilFinished;
         }

         @Override
         public void onFinish() {
            // The whistle and the spoken exercise name each play unless the user saved false for
            // "pito" or "voz".
            boolean pito = sharedPref.getBoolean("pito", true);
            if (pito) {
               Context context = getApplicationContext();
               SoundPool.playWhistle(context);}

            boolean voz = sharedPref.getBoolean("voz", true);
            if (voz) {
               CharSequence textVoz = ejercicioName;
               ttsManager.initQueue(((String) textVoz));
            }
            progressBar.setProgress(0);
            Intent intent = new Intent(Pause_17.this, MainActivity17.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity, so they are not left behind MainActivity17.
            finishAffinity();
         }
      };




      // The countdown starts as soon as the screen is created and does not wait for onStart.
      countDownTimer.start();

      ImageView buttonClose = findViewById(R.id.buttonClose);
      buttonClose.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The dialog shows itself from its constructor; the countdown stays paused while it is
            // open and after it is dismissed.
            DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_17.this);
            // Stop the GIF and set the isPaused flag to true
            gifImageView.stopAnimation();
            isPaused = true;
         }
      });

      ImageView buttonShare = findViewById(R.id.buttonShare);
      buttonShare.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            gifImageView.stopAnimation();
            // Pauses before the chooser opens so onStop does not arm an automatic resume; the user
            // resumes with continue.
            isPaused = true;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
         }
      });

      ImageView buttonContinuar = findViewById(R.id.continuar);
      buttonContinuar.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // onStart also runs this handler through performClick, so an automatic resume speaks
            // the same phrase.
            boolean voz = sharedPref.getBoolean("voz", true);
            if (voz) {
               CharSequence textVoz = getResources().getString(R.string.sn_weiter);
               ttsManager.initQueue(((String) textVoz));
            }

            // Start the GIF and reset the isPaused and isCanceled flags to false
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // Start the timer again with the remaining time
            if (countDownTimer != null) {
                // Cancels the timer still referenced before replacing it, so the old timer and the
                // new one do not both tick against the same fields.
                countDownTimer.cancel();
            }
            // Restarts from timeRemaining, while progress still divides by the full duration, so a
            // timer resumed at 30000 ms continues from 50 instead of refilling the bar; if
            // continue is pressed before any tick, the new timer is built with 0 ms.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
               @SuppressLint("SetTextI18n")
               @Override
               public void onTick(long millisUntilFinished) {
                  // Cancel the countdown timer if it is paused or canceled
                  if (isPaused || isCanceled) {
                     cancel();
                     return;
                  }

                  // Update the text view and progress bar with the remaining time
                  textView.setText("" + millisUntilFinished / 1000);
                  int progress = (int) (millisUntilFinished / (duration * 10));
                  progressBar.setProgress(progress);

                  // Update the remaining time to be saved in case of cancellation
                  timeRemaining = millisUntilFinished;
               }

               @Override
               public void onFinish() {
                  // Same finishing steps as the first timer: optional whistle and voice, then
                  // MainActivity17 and finishAffinity.
                  boolean pito = sharedPref.getBoolean("pito", true);
                  if (pito) {
                     Context context = getApplicationContext();
                     SoundPool.playWhistle(context);}

                  boolean voz = sharedPref.getBoolean("voz", true);
                  if (voz) {
                     CharSequence textVoz = ejercicioName;
                     ttsManager.initQueue(((String) textVoz));
                  }

                  // Switch to the MainActivity17 class
                  progressBar.setProgress(0);
                  Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                  startActivity(intent);
                  overridePendingTransition(0, 0);
                  finishAffinity();
               }
            }.start();
         }
      });

      ImageView buttonPause = findViewById(R.id.pausa);
      buttonPause.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            gifImageView.stopAnimation();

            // The timer is not cancelled here; it cancels itself on its next tick when it sees
            // isPaused.
            isPaused = true;
            boolean voz = sharedPref.getBoolean("voz", true);
            if (voz) {
               CharSequence textVoz = getResources().getString(R.string.sn_pause);
               ttsManager.initQueue(((String) textVoz));
            }

         }
      });

      ImageView buttonLeft = findViewById(R.id.left);
      buttonLeft.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            isPaused = true;
            // Setting isCanceled as well as isPaused stops the ticking and keeps onStop from
            // arming a resume while the next screen opens.
            isCanceled = true;
            boolean voz = sharedPref.getBoolean("voz", true);
            if (voz) {
               // Speaks ejercicio0Name, which is set from the same string resource as
               // ejercicioName.
               CharSequence textVoz = ejercicio0Name;
               ttsManager.initQueue(((String) textVoz));
            }

            // Switch to the MainActivity16 class
            Intent intent = new Intent(Pause_17.this, MainActivity16.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // Plain finish() here, unlike the timer's finishAffinity, so earlier activities in the
            // task stay in place.
            finish();
         }
      });

      ImageView buttonRight = findViewById(R.id.right);
      buttonRight.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Skips ahead to the same MainActivity17 that the timer would open, without waiting
            // for the countdown.
            isPaused = true;
            isCanceled = true;
            boolean voz = sharedPref.getBoolean("voz", true);
            if (voz) {
               CharSequence textVoz = ejercicioName;
               ttsManager.initQueue(((String) textVoz));
            }
            // Switch to the MainActivity17 class
            Intent intent = new Intent(Pause_17.this, MainActivity17.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
         }
      });
   }

   @Override
   protected void onStart() {
      super.onStart();
      // Start the GIF animation
      gifImageView.startAnimation();
      // Set only by onStop when the countdown was running; clicking the continue view reuses its
      // resume path, which rebuilds the timer from timeRemaining.
      if (resumeOnStart) {
          resumeOnStart = false;
          findViewById(R.id.continuar).performClick();
      }
   }

   @Override
   protected void onStop() {
      super.onStop();
      // Only a running countdown is paused and marked for resume; a countdown already paused by a
      // button or canceled stays that way when the screen returns.
      if (!isPaused && !isCanceled) {
          resumeOnStart = true;
          isPaused = true;
          // Cancelled directly instead of waiting for a later tick to notice isPaused.
          countDownTimer.cancel();
      }
      // Stop the GIF animation
      gifImageView.stopAnimation();
   }

   //DIALOG CERRAR RUTINA
   @Override
   public void onBackPressed() {
      // super.onBackPressed is not called, so Back opens the close dialog instead of leaving the
      // screen.
      Pause_17.DialogCerrarRutina dialog = new Pause_17.DialogCerrarRutina(this);
      // Stop the GIF and set the isPaused flag to true
      gifImageView.stopAnimation();
      isPaused = true;
   }

   /**
    * Builds and shows the close-routine dialog entirely in its constructor; callers do not keep
    * the instance.
    */
   private class DialogCerrarRutina {

      private DialogCerrarRutina(Context context) {
         final Dialog dialog = new Dialog(context);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         // Cancelable, so tapping outside or pressing Back dismisses it just as the close and
         // continue buttons do, leaving the countdown paused.
         dialog.setCancelable(true);
         // Transparent window background so only the inflated layout is visible.
         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

         ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
         Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
         Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


         buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
         });

         buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Marks the countdown canceled so any remaining tick stops it, then closes this
               // screen and opens Clase13ActivityEntreno20.
               isCanceled = true;
               finish();
               startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
            }
         });

         buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only dismisses the dialog; the countdown resumes when the screen's continue
               // button is pressed.
               dialog.dismiss();
            }
         });

         dialog.show();
      }
   }



   private void setUpBottomBanner() {

      // The request registers DEVICE_ID as a test device before the ad is loaded.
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

   //ADD
   @Override
   public void onResume() {
      super.onResume();
      // The banner receives resume, pause and destroy calls so it follows the activity lifecycle;
      // the null checks guard against a missing view.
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
      // Destroy the AdView.
      if (mBottomBanner != null) {
         mBottomBanner.destroy();
      }
   }
}
