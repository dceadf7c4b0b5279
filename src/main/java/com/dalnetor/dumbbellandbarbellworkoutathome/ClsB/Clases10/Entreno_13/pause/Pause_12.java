/*
 * Runs the rest screen shown before the next exercise in a workout, which here is a superset
 * exercise. It shows the upcoming exercise's title and looping GIF, then counts down 10 seconds on
 * a text view and a reversed progress bar. When the count ends it whistles and speaks the exercise
 * name if those settings are on, then opens MainActivity12 and clears the task behind it. The
 * timer, the buttons and the lifecycle callbacks coordinate through the isPaused and isCanceled
 * flags and timeRemaining, so the countdown can be stopped and later rebuilt from where it left
 * off. Any of three subscription flags in a private preference file hides the banner ad and skips
 * the interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
       /**
        * ejercicio0Name is what the "previous" arrow speaks and ejercicioName is the upcoming
        * exercise; onCreate loads both from the same string resource.
        */
       String ejercicio0Name;
       String ejercicioName;
       String ejercicioDesc;
       String ejercicioGif;
       String ejercicioVideo;

       private ProgressBar progressBar;
       private TextView textView;
       private SharedPreferences sharedPref;
       private TTSManager ttsManager = null;
       /**
        * isPaused and isCanceled are read on every timer tick, and either one makes the tick
        * cancel the timer instead of updating the screen. isCanceled is set only when leaving the
        * screen, and only the continue button clears both.
        */
       private boolean isPaused = false;
       private boolean isCanceled = false;
       /**
        * duration is the countdown length in whole seconds. It is also the divisor base for
        * progress, so changing it keeps the bar scaled to the full countdown.
        */
       private int duration;
       /**
        * timeRemaining holds the milliseconds left as of the last acted-on tick, and the continue
        * button builds its new timer from it. It stays 0 until the first tick, so continuing
        * before any tick starts a timer with no time left.
        */
       private long timeRemaining = 0;
       private CountDownTimer countDownTimer;
       /**
        * resumeOnStart is set by onStop only when the countdown was actually running, so onStart
        * restarts the countdown after the screen returns but leaves a user pause in place.
        */
       private boolean resumeOnStart = false;

       private GifImageView gifImageView;
       private InterstitialAd mInterstitialAd;
       private AdView mBottomBanner;
       public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

       public static final String PREF_FILE = "MyPrfDB";



       /**
        * Subscription flags live in the private "MyPrfDB" file, which is separate from the default
        * preferences that hold the "pito" and "voz" sound settings.
        */
       private SharedPreferences getPreferenceObject() {
              return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
       }


       private SharedPreferences.Editor getPreferenceEditObject() {
              SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
              return pref.edit();
       }

       public boolean getSubscribeItemValueFromPref(String key) {

              // A key that was never saved reads as false, so a user with no stored purchase is
              // treated as not subscribed.
              return getPreferenceObject().getBoolean(key, false);
       }

       public void saveSubscribeItemValueToPref(String key, boolean value){
              // commit() writes synchronously, so the value is on disk before this returns.
              getPreferenceEditObject().putBoolean(key,value).commit();
       }

       @Override
       protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              // The layout is fixed to portrait, so rotation never recreates the activity and
              // never restarts the countdown from onCreate.
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
              setContentView(R.layout.activity_clase_ejercicio_superset);

              ejercicio0Name = getResources().getString(R.string.man_m2_9);
              ejercicioName = getResources().getString(R.string.man_m2_9);
              ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
              ejercicioGif = "man_m2_9.gif";
              ejercicioVideo = "ZtcHYLIKiho";

              String titu = ejercicioName;
              TextView titulo = findViewById(R.id.titulo);
              titulo.setText(titu);

              gifImageView = findViewById(R.id.gifImageView);
              // The GIF is read from the assets folder into a byte array and handed to the view.
              // If the asset cannot be read, the exception is swallowed and the screen runs on
              // without an animation.
              try {
                     byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                     gifImageView.setBytes(bytes);
                     gifImageView.startAnimation();
              } catch (IOException ex) {
              }

              ImageView ejer12 = findViewById(R.id.ejer12);
              ejer12.setImageResource(R.drawable.ic_ejercicios);
              ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

              ImageView image = findViewById(R.id.image);
              image.setImageResource(R.drawable.clases_b_02);

              // The final copies let the click listener below pass the exercise details to the
              // detail screen as intent extras.
              final String title = ejercicioName;
              final String desc = ejercicioDesc;
              final String gif = ejercicioGif;
              final  String video = ejercicioVideo;
              LinearLayout buttonDetail = findViewById(R.id.info);
              buttonDetail.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                            // Opening the detail screen pauses the countdown, and it stays paused
                            // after returning until the user presses continue.
                            gifImageView.stopAnimation();
                            isPaused = true;
                            Intent openActivity2 = new Intent(Pause_12.this, DetailActCls.class);
                            openActivity2.putExtra("titulo", title);
                            openActivity2.putExtra("desc", desc);
                            openActivity2.putExtra("gif", gif);
                            openActivity2.putExtra("video", video);
                            startActivity(openActivity2);

                     }
              });

              mBottomBanner = findViewById(R.id.av_bottom_banner);
              // Each subscription key is checked in turn, and the first true one hides the banner.
              // Only when all three are false does setUpBottomBanner load an ad.
              if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                     mBottomBanner.setVisibility(View.GONE);
              } else {
                     if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            mBottomBanner.setVisibility(View.GONE);
                     } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                   mBottomBanner.setVisibility(View.GONE);
                            } else {
                                   setUpBottomBanner();
                            }

                     }
              }

              TextView textPausa = findViewById(R.id.textPausa);
              textPausa.setText(R.string.preparate);

              // These default preferences hold the user's sound settings. Both "pito" (whistle)
              // and "voz" (voice) count as on when unset.
              sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

              String dura =  "10";

              duration = Integer.parseInt(dura);
              progressBar = findViewById(R.id.progressBar);
              // Rotating the bar by 180 degrees makes it drain in the opposite direction as
              // progress falls toward 0.
              progressBar .setRotation(180);


              textView = findViewById(R.id.timer);
              ttsManager = new TTSManager();
              // The TTS manager is initialised here, before any timer or button can queue speech
              // through it.
              ttsManager.init(this);
              // duration * 1000 is int arithmetic, so 10 becomes 10000 ms.
              final long durationInMillis = duration * 1000;

              ImageView buttonInfoClas = findViewById(R.id.buttonInfoClases);
              buttonInfoClas.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            gifImageView.stopAnimation();
                            isPaused = true;
                            DialogInfoSuperSet alert = new DialogInfoSuperSet(Pause_12.this);
                     }
              });

              // The timer ticks every 100 ms. The tick, not the pause button, is what cancels the
              // timer, so pausing takes effect at the next tick.
              countDownTimer = new CountDownTimer(durationInMillis, 100) {
                     public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                   // Integer division truncates the seconds shown: 9950 ms
                                   // displays as 9, and the final second shows 0.
                                   textView.setText(String.valueOf(millisUntilFinished / 1000));
                                   // The divisor is duration * 10, so progress is a percentage of
                                   // the full countdown. With duration 10 it is 10000/100 = 100 at
                                   // the start and 5000/100 = 50 halfway.
                                   int progress = (int) (millisUntilFinished / (duration * 10));
                                   progressBar.setProgress(progress);
                                   timeRemaining = millisUntilFinished;
                            } else {
                                   cancel();
                            }
                     }
                     // The finish callback does not check the pause flags. It relies on a paused
                     // timer having already cancelled itself on an earlier tick.
                     public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                   SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                   final String textoClase = ejercicioName;
                                   ttsManager.initQueue(textoClase);
                            }
                            progressBar.setProgress(0);
                            Intent openActivity = new Intent(Pause_12.this, MainActivity12.class);
                            startActivity(openActivity);
                            overridePendingTransition(0, 0);
                            // finishAffinity closes this activity and the ones below it in the
                            // task, so pressing back from the next exercise does not return to
                            // this rest screen.
                            finishAffinity();
                     }
              };
              countDownTimer.start();

              ImageView buttonClose = findViewById(R.id.buttonClose);
              buttonClose.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            // The close icon opens the exit dialog and pauses, the same as the
                            // back key.
                            DialogCerrarRutina alert = new DialogCerrarRutina(Pause_12.this);
                            gifImageView.stopAnimation();
                            isPaused = true;
                     }
              });
              ImageView buttonShare = findViewById(R.id.buttonShare);
              buttonShare.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            gifImageView.stopAnimation();
                            isPaused = true;
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(
                                     Intent.EXTRA_TEXT,
                                     "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"
                            );
                            sendIntent.setType("text/plain");
                            Intent shareIntent = Intent.createChooser(
                                     sendIntent, "Share with"
                            );
                            startActivity(shareIntent);
                     }
              });
              ImageView buttonContinuar = findViewById(R.id.continuar);
              buttonContinuar.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            // Continue speaks its prompt, restarts the GIF and clears both flags
                            // before building the new timer, because the tick checks the flags
                            // immediately.
                            if (sharedPref.getBoolean("voz", true)) {
                                   final String textoContinuar = getResources().getString(R.string.sn_weiter);
                                   ttsManager.initQueue(textoContinuar);
                            }
                            gifImageView.startAnimation();
                            isPaused = false;
                            isCanceled = false;
                            // The old timer is cancelled before it is replaced, so two timers
                            // cannot both tick and both launch the next screen.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // The new timer starts from timeRemaining, not from the full duration.
                            // Progress is still divided by duration * 10, so the bar resumes at
                            // the same fraction: 6300 ms left gives 63.
                            countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                                   // Like the first timer's finish, this one follows the "pito"
                                   // and "voz" settings.
                                   public void onFinish() {
                                          if (sharedPref.getBoolean("pito", true)) {
                                                 SoundPool.playWhistle(getApplicationContext());
                                          }
                                          if (sharedPref.getBoolean("voz", true)) {
                                                 final String textoClase = ejercicioName;
                                                 ttsManager.initQueue(textoClase);
                                          }
                                          progressBar.setProgress(0);
                                          Intent openActivity = new Intent(Pause_12.this, MainActivity12.class);
                                          startActivity(openActivity);
                                          overridePendingTransition(0, 0);
                                          finishAffinity();
                                   }
                            };
                            countDownTimer.start();
                     }
              });
              ImageView pausa = findViewById(R.id.pausa);
              pausa.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            // Pause only sets the flag and stops the GIF. The running timer
                            // notices the flag on its next tick and cancels itself, and
                            // timeRemaining keeps the last value shown.
                            gifImageView.stopAnimation();
                            isPaused = true;
                            if (sharedPref.getBoolean("voz", true)) {
                                   final String textoPause = getResources().getString(R.string.sn_pause);
                                   ttsManager.initQueue(textoPause);
                            }
                     }
              });
              ImageView left = findViewById(R.id.left);
              left.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            // Setting both flags before leaving makes any tick still pending
                            // cancel the timer instead of touching this finishing screen.
                            isPaused = true;
                            isCanceled = true;
                            if (sharedPref.getBoolean("voz", true)) {
                                   final String nameActividad = ejercicio0Name;
                                   ttsManager.initQueue(nameActividad);
                            }
                            // The previous arrow opens MainActivity11 and closes only this
                            // activity, unlike the timer's finishAffinity.
                            Intent openActivity = new Intent(Pause_12.this, MainActivity11.class);
                            startActivity(openActivity);
                            overridePendingTransition(0,0);
                            finish();
                     }
              });
              ImageView right = findViewById(R.id.right);
              right.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            // The next arrow skips the rest of the countdown. It goes to the same
                            // MainActivity12 as the timer finish, but without the whistle and with
                            // finish() instead of finishAffinity().
                            isPaused = true;
                            isCanceled = true;
                            if (sharedPref.getBoolean("voz", true)) {
                                   final String textoClase = ejercicioName;
                                   ttsManager.initQueue(textoClase);
                            }
                            Intent openActivity = new Intent(Pause_12.this, MainActivity12.class);
                            startActivity(openActivity);
                            overridePendingTransition(0,0);
                            finish();
                     }
              });


              mInterstitialAd = new InterstitialAd(getApplicationContext());
              mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

              mInterstitialAd.isLoaded();
              // Each time an interstitial is closed a new one is requested, so a later exit can
              // show a fresh ad.
              mInterstitialAd.setAdListener(new AdListener() {
                     public void onAdClosed() {
                            // Load the next interstitial.
                            requestNewInterstitial();

                     }
              });
              // The first interstitial is requested during onCreate, so one may already be loaded
              // by the time the user picks exit in the dialog.
              requestNewInterstitial();



       }



       @Override
       protected void onStart() {
              // onStart also runs right after onCreate, but resumeOnStart is false then, so only
              // the GIF is started.
              super.onStart();
              gifImageView.startAnimation();
              if (resumeOnStart) {
                  resumeOnStart = false;
                  // Resuming goes through the continue button's click handler, so it clears the
                  // flags, cancels the old timer, rebuilds it from timeRemaining and speaks the
                  // continue prompt if voice is on.
                  findViewById(R.id.continuar).performClick();
              }
       }

       @Override
       protected void onStop() {
              super.onStop();
              // Only a countdown that is actually running is suspended and marked for resume. One
              // already paused by the user stays paused when the screen comes back.
              if (!isPaused && !isCanceled) {
                  resumeOnStart = true;
                  isPaused = true;
                  countDownTimer.cancel();
              }
              gifImageView.stopAnimation();
       }


       @Override
       public void onBackPressed() {
              // Back never calls super, so the key alone never closes the screen. It opens the
              // exit dialog and pauses the countdown instead.
              DialogCerrarRutina alert = new DialogCerrarRutina(this);
              gifImageView.stopAnimation();
              isPaused = true;
       }

       /**
        * DialogCerrarRutina builds and shows its dialog entirely in its constructor, so creating
        * one is enough to display it.
        */
       private class DialogCerrarRutina {
              private DialogCerrarRutina(Context context) {
                     final Dialog dialog = new Dialog(context);
                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     // A cancelable dialog can be dismissed by tapping outside it or pressing
                     // back. Like the close and continue buttons, that leaves the countdown paused
                     // until the main continue button is pressed.
                     dialog.setCancelable(true);
                     // The transparent window background lets the custom layout's own shape show
                     // without the default dialog frame.
                     dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                     dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                     ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
                     Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
                     Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

                     buttonCerrar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                   dialog.dismiss();
                            }
                     });
                     buttonSalir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                   // Exit goes back to the workout's Clase10ActivityEntreno13
                                   // screen, then sets isCanceled so a pending tick cancels the
                                   // timer, and finishes this activity.
                                   Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno13.class);
                                   startActivity(intent);
                                   // Subscribers of any plan get no interstitial
                                   if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                                           && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                                           && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                          mInterstitialAd.show();
                                   }
                                   isCanceled = true;
                                   dialog.dismiss();
                                   finish();
                            }
                     });
                     buttonContinuar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                   dialog.dismiss();
                            }
                     });
                     dialog.show();
              }
       }

       /**
        * Both ad requests here and in setUpBottomBanner add DEVICE_ID as a test device. Test
        * devices receive test ads instead of live ones.
        */
       private void requestNewInterstitial() {
              AdRequest adRequest = new AdRequest.Builder()
                      .addTestDevice(DEVICE_ID)
                      .build();
              mInterstitialAd.loadAd(adRequest);
       }

       /**
        * Sets up the common (bottom) banner ad.
        */
       private void setUpBottomBanner() {

              AdRequest adRequest = new AdRequest.Builder()
                      .addTestDevice(DEVICE_ID)
                      .build();

              // The banner is loaded only when no subscription flag is set. For subscribers it
              // stays hidden and never requests an ad.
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

       /**
        * Called to resume ad services.
        */
       @Override
       public void onResume() {

              super.onResume();

              // onResume and onPause forward to the banner whether or not it is visible. The
              // banner is found in onCreate even for subscribers.
              if (mBottomBanner != null) {
                     mBottomBanner.resume();
              }
       }

       /**
        * Called to pause ad services.
        */
       @Override
       public void onPause() {
              super.onPause();
              if (mBottomBanner != null) {
                     mBottomBanner.pause();
              }
       }

       /**
        * Called before the activity is destroyed.
        */
       @Override
       public void onDestroy() {

              super.onDestroy();


              // The banner is destroyed after super.onDestroy so it releases its resources when
              // the activity goes away, including when it was only hidden.
              if (mBottomBanner != null) {
                     mBottomBanner.destroy();
              }
       }
}
