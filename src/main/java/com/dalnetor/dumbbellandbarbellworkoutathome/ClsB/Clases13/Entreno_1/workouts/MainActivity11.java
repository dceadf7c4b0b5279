/*
 * Runs one timed exercise screen of a workout. It shows the exercise's title and looping GIF,
 * counts down a fixed 35 seconds on a progress bar and text label, then hands off to the Pause_12
 * screen. A single CountDownTimer field is replaced whenever the countdown restarts. The isPaused
 * and isCanceled flags, set by the buttons, make the running timer cancel itself on its next tick,
 * and timeRemaining keeps the last ticked value so continuar can build a new timer from there.
 * onStop and onStart use resumeOnStart to suspend a running countdown and restart it, while
 * speech, whistle and ads depend on stored preference flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Created near the end of onCreate; every spoken cue on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also used to scale the progress value so the bar runs from 100
     * at the full duration down to 0.
     */
    private int duration;
    /**
     * isPaused stops the countdown in a way continuar can undo; isCanceled is set when the screen
     * is being left, so no later tick updates the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart restarts it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) switches, both
     * treated as on when unset.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;


    /**
     * Registered as a test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Separate preference file holding one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id never saved, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuInSubscription) {
        return getPreferenceObject().getBoolean(skuInSubscription, false);
    }

    public void saveSubscribeItemValueToPref(String skuInSubscription,
                                             boolean isOn) {
        // commit() writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(skuInSubscription, isOn).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        //Globales
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        // Asset file name, loaded below as raw bytes and also passed to the detail screen.
        ejercicioGif = "man_m1_4.gif";
        // Video identifier, passed only to the detail screen.
        ejercicioVideo = "LIIHDA4dnPM";

        // Name of the following exercise, spoken after the pausa prefix when the countdown ends or
        // the next button is pressed.
        ejercicioNext = getResources().getString(R.string.barra_m1_7);
        //Fin de Globales



        //UI
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //UI Fin





        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before the view can animate it; if the asset cannot be
        // opened, the exception is swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        //GIF Fin






        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer = (ImageView) findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout boton = (LinearLayout) findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop will not set resumeOnStart, so after
                // returning from the detail screen the countdown waits for continuar.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", name);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 35-second exercise length, kept as a string and parsed into duration.
        String durS = "35";
        int duree = Integer.parseInt(durS);
        duration = duree;

        ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet cdd = new DialogInfoGiantSet(MainActivity11.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and never
        // loaded, and the nested checks only hide it again; otherwise a banner ad is requested.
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

        //Continuar
        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining. For example, paused at 20,400 ms left, it
        // starts a new timer for 20,400 ms.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so two timers never tick into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        // A tick arriving after pause or exit cancels this timer instead of
                        // updating, so timeRemaining keeps the last running value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35,000 ms gives 100, 17,500
                            // ms gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String textContentWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textContentWeiter);
                }
            }
        });

        //Pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textContentPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textContentPause);
                }

                // Only the flag is set here; the timer stops itself on its next tick.
                isPaused = true;
            }
        });

       //Atras
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set first, so the running timer cancels itself and no tick
                // touches the views while the activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textContentBPause = getResources().getString(R.string.pausa);
                    String textContentEjercicioName = ejercicioName;
                    ttsManager.initQueue(textContentBPause + textContentEjercicioName);
                }



                // Back opens Pause_11, while the next button and a finished countdown both open
                // Pause_12.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);

                startActivity(intent);
                // No transition animation is used, and finish() keeps this exercise off the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Adelante
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textContentBPause = getResources().getString(R.string.pausa);
                    String textContentEjercicioNext = ejercicioNext;
                    ttsManager.initQueue(textContentBPause + textContentEjercicioNext);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Exit
        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open, and its continue button does not resume it.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                String shareFinish = "Share with";
                startActivity(Intent.createChooser(sendIntent, shareFinish));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains in the opposite direction from its
        // default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35,000 ms for the first timer; the multiplication is done in int and
        // then widened to long.
        long durationTTS = duration * 1000;

        // The first timer starts as soon as the screen is created and uses the same tick logic as
        // continuar.
        countDownTimer = new CountDownTimer(durationTTS, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


      mInterstitialAd = new InterstitialAd(getApplicationContext());
      mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
      mInterstitialAd.isLoaded();
      // Each closed interstitial triggers a new load, so the next exit has a fresh ad to show.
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar click handler, which restarts the animation, clears both flags
            // and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; one the user already
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key opens the exit dialog instead of leaving, and pauses the countdown.
     */
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

     private void onCountdownFinish() {
      // Clears the bar, since the last tick may have left a small nonzero value.
      progressBar.setProgress(0);

      // The whistle and the announcement are independent switches; either, both or neither may
      // play before the pause screen opens.
      if (sharedPref.getBoolean("pito", true))
         SoundPool.playWhistle(getApplicationContext());

      if (sharedPref.getBoolean("voz", true)) {

         String textContentBPause = getResources().getString(R.string.pausa);

         String textContentEjercicioNext = ejercicioNext;

         ttsManager.initQueue(textContentBPause + textContentEjercicioNext);
      }

      // A finished exercise leads to Pause_12, the same screen as the next button.
      Intent intent = new Intent(this, Pause_12.class);

      startActivity(intent);
      overridePendingTransition(0, 0);
      finish();
   }



    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner exists once onCreate has run; forwarding resume, pause and destroy ties its
        // loading to this activity's lifecycle.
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

   private void requestNewInterstitial() {
      AdRequest adRequest = new AdRequest.Builder()
              .addTestDevice(DEVICE_ID)
              .build();
      mInterstitialAd.loadAd(adRequest);
   }
   /**
    * Builds and shows the exit dialog inside its constructor; callers do nothing further with the
    * instance.
    */
   private class DialogCerrarRutina {

      /*Clickar en exit */
      private DialogCerrarRutina(Context context) {

         final Dialog dialog = new Dialog(context);
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         // Cancelable, so the back key or an outside tap closes it like the close icon, leaving
         // the countdown paused.
         dialog.setCancelable(true);
         dialog.getWindow().setBackgroundDrawable(
                 new ColorDrawable(Color.TRANSPARENT));
         dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
         ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
         Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
         Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


         cerrarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               dialog.dismiss();
            }});

         buttonSalir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

               // Opens Clase13ActivityEntreno1 before this activity finishes below.
               startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));


               //El interstitial solo se muestra sin suscripción mensual
               if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                  if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                     if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                     }
                  }
               } else {
                  mInterstitialAd.show();
               }

               // Marks the countdown canceled, so any remaining tick stops before the activity
               // finishes.
               isCanceled = true;

               dialog.dismiss();
               finish();
            }
         });

         buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Only dismisses; the countdown stays paused until continuar is pressed.
               dialog.dismiss();

            }
         });



         dialog.show();
      }

   }

}
