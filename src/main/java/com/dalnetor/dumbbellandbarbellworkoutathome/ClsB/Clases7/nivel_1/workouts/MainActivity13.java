/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF and a 35-second countdown
 * with a shrinking progress bar, then moves to the next pause screen when time runs out. Two
 * flags, isPaused and isCanceled, are shared by all the buttons, the lifecycle callbacks and the
 * timer, and the running timer stops itself on the next tick once either is set. The continue
 * button builds a fresh timer from timeRemaining, the last value a tick recorded, which is also
 * how onStart resumes after onStop. Voice prompts and the whistle depend on the default shared
 * preferences, while the subscription flags that decide whether ads appear come from a separate
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Preference file that holds the subscription flags, kept apart from the default preferences
     * read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in every ad request this screen builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets both the timer length and the divisor that scales
     * remaining milliseconds to progress.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes only that
     * case.
     */
    private boolean resumeOnStart = false;


    /**
     * Any handler that sets this makes the running timer cancel itself on its next tick instead of
     * updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set by the navigation buttons and the exit dialog so that any timer still ticking stops
     * itself as the screen leaves.
     */
    private boolean isCanceled = false;



    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never saved, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean flag) {
        getPreferenceEditObject().putBoolean(subscribeItem, flag).commit();
    }


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
           setContentView(R.layout.activity_clase_ejercicio_weider);

           String titulo;
           String desc;
           String gif;
           String video;



           // The next exercise name is set from the same string resource as the current one, and
           // it is what the voice prompt reads after the pause word.
           ejercicioName  =getResources().getString(R.string.man_m6_8);
           ejercicioDesc  =getResources().getString(R.string.Desc_man_m6_8);
           // Name of a file in the app's assets folder, read just below and passed to the detail
           // screen.
           ejercicioGif   ="man_m6_8.gif";
           ejercicioVideo="YarHC7Evw_U";
          ejercicioNext   =getResources().getString(R.string.man_m6_8);

           int img = R.drawable.clases_b_07;
           int anuncio = R.drawable.ic_tool_8;



           ImageView image_button = findViewById(R.id.image);
           image_button.setImageResource(img);

           TextView button_texto_titulo = findViewById(R.id.titulo);
           button_texto_titulo.setText(ejercicioName);


           gifImageView = findViewById(R.id.gifImageView);
           // The whole GIF is read into memory before it is handed to the view; if the asset
           // cannot be opened, the view is left without content and setup goes on.
           try {
               InputStream inputStream = getAssets().open(ejercicioGif);
               byte[] bytes = IOUtils.toByteArray(inputStream);
               gifImageView.setBytes(bytes);
               gifImageView.startAnimation();
           } catch (IOException ex) {

           }

           // These locals are assigned once so the info click listener below can capture them,
           // since Java only lets anonymous classes use effectively final locals.
           titulo=ejercicioName;
           desc=ejercicioDesc;
           gif=ejercicioGif;
           video=ejercicioVideo;

           ImageView ejercicio13 = findViewById(R.id.ejer13);
           ejercicio13.setImageResource(anuncio);

           LinearLayout button_info = findViewById(R.id.info);
           button_info.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                   // Stopping the animation and setting isPaused halts the countdown while the
                   // detail screen is open; because isPaused is already true, onStop will not mark
                   // it for resuming, so it stays paused until continue is pressed.
                   gifImageView.stopAnimation();
                   isPaused = true;

                   Intent home = new Intent(MainActivity13.this, DetailActCls.class);
                   home.putExtra("titulo",titulo);
                   home.putExtra("desc",desc);
                   home.putExtra("gif",gif);
                   home.putExtra("video",video);
                   startActivity(home);
               }
           });

           sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
           // Parsed from a fixed string, so duration is always 35 here and the countdown lasts
           // 35,000 ms.
           String duration_string = "35";
           duration = Integer.parseInt(duration_string);


      //// Boton de Infoweider
           ImageView button_wilder = findViewById(R.id.buttonInfoClases);
           button_wilder.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                   gifImageView.stopAnimation();
                   isPaused = true;
                   new DialogInfoWeider(MainActivity13.this);

               }
           });

           mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
           // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
           // inner checks can only hide it again), and when it is false a banner ad is requested.
           boolean subscribe_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
           if (subscribe_monthly) {
               mBottomBanner.setVisibility(View.GONE);
               boolean subscribe_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
               if (subscribe_biyearly) {
                   mBottomBanner.setVisibility(View.GONE);
                   boolean subscribe_yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                   if (subscribe_yearly) {
                       mBottomBanner.setVisibility(View.GONE);
                   }
               }
           } else {
               setUpBottomBanner();
           }

        /// Boton Continuar
           ImageView buttondu = findViewById(R.id.continuar);

           // Resumes a paused countdown: the flags are cleared first so the new timer's ticks are
           // not cancelled at once, and any old timer is cancelled so two never tick together.
           buttondu.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   gifImageView.startAnimation();
                   isPaused = false;
                   isCanceled = false;

                   // For example, if the last tick saw 20,400 ms left, the new timer runs 20,400
                   // ms and the display continues from 20.
                   long millisecondsRemaining = timeRemaining;

                   if (countDownTimer != null) {
                       countDownTimer.cancel();
                   }
                   countDownTimer = new CountDownTimer(millisecondsRemaining, 100) {

                       public void onTick(long millisUntilFinished) {
                           if (isPaused||isCanceled) {
                               cancel();
                           } else {
                               textView.setText(String.valueOf(millisUntilFinished / 1000));

                               // Maps remaining time onto a 0 to 100 scale: with duration 35 the
                               // divisor is 350, so 35,000 ms gives 100 and 17,500 ms gives 50.
                               int i = (int) (millisUntilFinished / (duration * 10L));
                               progressBar.setProgress(i);

                               timeRemaining = millisUntilFinished;
                           }
                       }

                       public void onFinish() {

                           onCountdownFinish();
                       }
                   };

                   countDownTimer.start();

                   // The voice setting defaults to on when the key is absent; ttsManager is
                   // created later in onCreate, before any click can arrive.
                   boolean idioma = sharedPref.getBoolean("voz",true);
                   if (idioma) {
                       final String sn_weiter= getResources().getString(R.string.sn_weiter);
                       ttsManager.initQueue(sn_weiter);
                   }
               }
           });
        /// Boton Pause
           ImageView buttonp = findViewById(R.id.pausa);

           buttonp.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   gifImageView.stopAnimation();
                   boolean idioma = sharedPref.getBoolean("voz",true);
                   if (idioma) {
                       final String sn_pause= getResources().getString(R.string.sn_pause);
                       ttsManager.initQueue(sn_pause);
                   }

                   // The timer is not cancelled here directly; it cancels itself on its next tick,
                   // keeping timeRemaining at the last shown value.
                   isPaused = true;

               }
           });

           ImageView buttond = findViewById(R.id.left); // pausa
           // Goes back to the previous pause screen; both flags are set so the timer still
           // scheduled on this finishing activity cancels itself rather than reaching onFinish.
           buttond.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {

                     isPaused = true;
                     isCanceled = true;
                   boolean idioma = sharedPref.getBoolean("voz",true);
                   if (idioma) {
                       final String romPause= getResources().getString(R.string.pausa);
                       final String romEjercicioName= ejercicioName;
                       ttsManager.initQueue( romPause+ romEjercicioName);
                   }


                   // overridePendingTransition(0, 0) switches screens with no animation, and
                   // finish() drops this exercise from the back stack.
                   Intent siguiente = new Intent(MainActivity13.this, Pause_13.class);
                   startActivity(siguiente);
                   overridePendingTransition(0, 0);
                   finish();
               }
           });

           // Skips ahead to the next pause screen, the same target as a countdown that runs out,
           // after announcing the next exercise.
           ImageView buttonf = findViewById(R.id.right);
           buttonf.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {

                   isPaused = true;
                   isCanceled = true;
                   boolean idioma = sharedPref.getBoolean("voz",true);
                   if (idioma) {
                       final String romPause= getResources().getString(R.string.pausa);
                       final String romEjercicioNext= ejercicioNext;
                       ttsManager.initQueue( romPause+ romEjercicioNext);
                   }


                   Intent siguiente = new Intent(MainActivity13.this, Pause_14.class);
                   startActivity(siguiente);
                   overridePendingTransition(0, 0);
                   finish();

               }
           });

        ImageView button_close = findViewById(R.id.buttonClose);
        // Pauses the countdown and asks for confirmation before leaving the routine; closing the
        // dialog without exiting leaves the countdown paused.
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the countdown, then opens the system chooser to share a plain-text store link.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
           progressBar = findViewById(R.id.progressBar);
           // Rotating the bar 180 degrees makes it empty from the opposite end as progress falls.
           progressBar.setRotation(180);
           textView = findViewById(R.id.timer);

           // Created after the click listeners are set, which works because none of them can run
           // before onCreate returns.
           ttsManager = new TTSManager();
           ttsManager.init(this);

           // 35 seconds times 1000 gives 35,000 ms.
           long millisecondsInFuture = duration * 1000;

           // Same tick logic as the continue button's timer, but it starts from the full duration
           // when the screen opens.
           countDownTimer = new CountDownTimer(millisecondsInFuture, 100) {

               public void onTick(long millisUntilFinished) {
                   if (isPaused||isCanceled) {
                       cancel();
                   } else {
                       textView.setText(String.valueOf(millisUntilFinished / 1000));

                       int i = (int) (millisUntilFinished / (duration * 10L));
                       progressBar.setProgress(i);

                       timeRemaining = millisUntilFinished;
                   }
               }

               public void onFinish() {

                   onCountdownFinish();
               }
           };

           countDownTimer.start();

           mInterstitialAd = new InterstitialAd(getApplicationContext());
           mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

           mInterstitialAd.isLoaded();
           // Each time the interstitial is closed a new one is requested, so one can be ready for
           // the next exit.
           mInterstitialAd.setAdListener(new AdListener() {

               /** Called when the interstitial ad is closed. */
               @Override
               public void onAdClosed() {
                   requestNewInterstitial();
               }
           });

           requestNewInterstitial();
       }

    /**
     * Restarts the animation when the screen becomes visible again and resumes a countdown
     * that onStop paused; one the user paused stays paused until continue is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; a countdown the user already paused keeps
        // resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed(){
        // Back does not call the superclass, so it never leaves directly; it shows the exit
        // confirmation and pauses the countdown like the close button.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

       /**
        * Runs when the countdown reaches zero: resets the bar, plays the whistle and the voice
        * prompt if enabled, then replaces this screen with the next pause screen.
        */
       private void onCountdownFinish() {
           progressBar.setProgress(0);
           // The whistle setting defaults to on when the key is absent.
           boolean pito = sharedPref.getBoolean("pito",true);
           if (pito) {
               SoundPool.playWhistle(getApplicationContext());
           }
           boolean idioma = sharedPref.getBoolean("voz",true);
           if (idioma) {
               final String romPause= getResources().getString(R.string.pausa);
               final String romEjercicioNext= ejercicioNext;
               ttsManager.initQueue( romPause+ romEjercicioNext);
           }

           Intent siguiente = new Intent(MainActivity13.this, Pause_14.class);
           startActivity(siguiente);
           overridePendingTransition(0, 0);
           finish();
       }

       private void setUpBottomBanner() {
           // Built with the same test-device setting as the interstitial requests.
           AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
           // Forwards lifecycle events to the banner; the null checks guard the case where
           // onCreate did not reach the banner lookup.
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

       /** Called before the activity is destroyed. */
       @Override
       public void onDestroy() {
           super.onDestroy();
           if (mBottomBanner != null) {
               mBottomBanner.destroy();
           }
       }

       private void requestNewInterstitial() {
           AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
           mInterstitialAd.loadAd(adRequest);
       }

       /**
        * Wraps the exit confirmation dialog; creating an instance shows it at once, and the object
        * itself is not kept.
        */
       private class DialogCerrarRutina {
           private DialogCerrarRutina(final Context context) {
               final Dialog dialog = new Dialog(context);
               dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
               // Cancelable, so tapping outside or pressing back dismisses it like the continue
               // button, leaving the countdown paused.
               dialog.setCancelable(true);
               dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
               dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
               ImageView button_back = dialog.findViewById(R.id.buttonCerrar);
               Button button_exit = dialog.findViewById(R.id.buttonSalir);
               Button button_continue = dialog.findViewById(R.id.buttonContinuar);
                button_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                button_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the class screen first; this activity is finished at the end.
                        Intent exit = new Intent(getApplicationContext(), Clase7ActivityNivel_1.class);
                        startActivity(exit);
                        // An interstitial is shown only when the monthly flag is false; when it is
                        // true, the nested checks do nothing.
                        boolean subscribe_monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                        if (subscribe_monthly) {
                            boolean subscribe_biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                            if (subscribe_biyearly) {
                                boolean subscribe_yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                if (subscribe_yearly) {

                                }
                            }
                        } else {
                            mInterstitialAd.show();
                        }
                        // Marks the countdown cancelled so any tick still pending stops the timer
                        // after this activity finishes.
                        isCanceled = true;

                        dialog.dismiss();
                        finish();
                    }
                });
                button_continue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

               dialog.show();

           }
       }

   }
