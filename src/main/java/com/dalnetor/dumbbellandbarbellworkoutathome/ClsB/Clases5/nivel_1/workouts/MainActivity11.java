/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and looping
 * animation, counts down 35 seconds, and then replaces itself with the next rest screen. The
 * pause, continue, navigation, dialog and lifecycle paths all share the isPaused and isCanceled
 * flags, the last recorded timeRemaining and the current countDownTimer. A timer that sees either
 * flag on a tick cancels itself, and continue builds a new timer from timeRemaining. Ads are shown
 * unless a monthly subscription flag is stored in private preferences. onCreate must run first,
 * because it creates the views, timer and speech manager that every later callback uses.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The buttons that halt the workout only set isPaused or isCanceled and do not stop the timer
 * directly. The running timer reads these flags on its next tick and cancels itself.
 */
public class MainActivity11 extends AppCompatActivity {

    //====================Subscribe====================
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject()
   {
      // Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file of their own,
      // separate from the default preferences that hold the voice and whistle switches.
      return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
   }
   private SharedPreferences.Editor getPreferenceEditObject()
   {
      SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
      return pref.edit();
   }
   
   public boolean getSubscribeItemValueFromPref(String ItemName)
   {
      SharedPreferences pref = getPreferenceObject();
      // A key that was never saved reads as false, so a fresh install counts as not subscribed and
      // gets ads.
      return pref.getBoolean(ItemName,false);
   }
   
   
   public void saveSubscribeItemValueToPref(String ItemName, boolean ItemValue)
   {
      SharedPreferences.Editor editor = getPreferenceEditObject();
      // commit() writes synchronously, and its boolean result is not checked.
      editor.putBoolean(ItemName, ItemValue).commit();
   }


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // These fields feed the info screen and the spoken announcements; ejercicioNext is what
        // gets spoken when moving forward to Pause_12.
        ejercicioName =getResources().getString(R.string.barra_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);
        ejercicioGif="barra_m8_1.gif";
        ejercicioVideo="EM6dZSEsgFk";
        ejercicioNext =getResources().getString(R.string.barra_m8_1);
        //===================Imagen====================
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        //===================Titulo====================
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //===================Gif====================
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen runs without an
        // animation; the countdown still starts below.
        try{
           byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
           gifImageView.setBytes(bytes);
           gifImageView.startAnimation();
        }catch (IOException ignored){}
        // Anonymous listeners need effectively final captures, so the field values are copied here
        // as they stand when onCreate runs.
        final String titulo1=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView ico = (ImageView) findViewById(R.id.ejer11);
        ico.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Setting isPaused before leaving means onStop will not set resumeOnStart. After returning
        // from the detail screen, the countdown therefore stays paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent I = new Intent(MainActivity11.this, DetailActCls.class);
                I.putExtra("titulo", titulo1);
                I.putExtra("desc", desc);
                I.putExtra("gif", gif);
                I.putExtra("video", video);
                startActivity(I);
            }});

        // Only the "voz" and "pito" switches are read from these preferences, and both default to
        // on. The duration comes from the fixed string below.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tiempo = "35"; //default value
        // Here "35" gives duration 35, which later becomes a 35000 ms countdown.
        duration = (Integer.parseInt(tiempo));

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider infoCarga;
                infoCarga = new DialogInfoWeider(MainActivity11.this);
            }});

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

      // Only the monthly flag decides what happens. When it is true, the banner is hidden, and the
      // nested checks just hide it again. When it is false, the banner is loaded, whatever the
      // other two flags hold.
      if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
      {
         mBottomBanner.setVisibility(View.GONE);

         if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
         {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
            {
               mBottomBanner.setVisibility(View.GONE);
            }
         }

      }
      else
      {
         setUpBottomBanner();
      }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining is written on every active tick, so the timer resumes at the last
                // 100 ms step. If continue is pressed before any tick has run, the value is still
                // 0 and the new timer starts from zero.
                long initialTime = timeRemaining; // Resume from the time left when paused

                // Start the CountDownTimer again
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from running at once. That happens when
                    // continue is pressed while the countdown is active, or before the old timer
                    // has seen the pause flag.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the progress based on the remaining time
                            int elapsedTime = (int) (millisUntilFinished / (duration * 10)); // Remaining time as a percentage of the duration
                            progressBar.setProgress(elapsedTime);
                            timeRemaining = millisUntilFinished; // Update the time remaining
                        } else {
                            // If the timer is paused or canceled, no further action is needed
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The automatic resume from onStart also passes through here, so it speaks the
                // continue phrase as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto1);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The pause takes effect only when the timer's next tick sees isPaused and cancels
                // itself; timeRemaining keeps the value from the last active tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto3);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before finish(). A tick still due for the old timer then
                // cancels it, instead of letting it reach onCountdownFinish and open Pause_12 as
                // well.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto4 = getResources().getString(R.string.pausa);
                    String texto4b = ejercicioName;
                    ttsManager.initQueue(texto4 + texto4b);
                }

                // Iniciar la actividad Pause_11
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactivar la animación de transición
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto4 = getResources().getString(R.string.pausa);
                    // This announcement uses ejercicioNext, the same string onCountdownFinish
                    // speaks.
                    String texto4b = ejercicioNext;
                    ttsManager.initQueue(texto4 + texto4b);
                }

                // Iniciar la actividad Pause_12
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactivar la animación de transición
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself in its constructor, so the reference is not used
                // afterwards. Setting the flags after building it still halts the timer on the
                // next tick.
                DialogCerrarRutina infoCarga;
                infoCarga = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Share also pauses, so the countdown is held while the chooser is open, and
                // onStop leaves resumeOnStart false.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar empties from the opposite end as the remaining-time
        // percentage drops.
        progressBar.setRotation(180); // Set initial rotation

        // Initialize the TextView
        textView = findViewById(R.id.timer);

        // Initialize the text-to-speech manager
        ttsManager = new TTSManager();
        // Clicks are delivered only after onCreate returns, so every listener above sees
        // ttsManager already created here.
        ttsManager.init(this);

        // Initialize the countdown timer
        long timeInMillis = duration * 1000;
        // This has the same tick and finish logic as the timer built in the continue listener, so
        // a change to one must be made to the other.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the progress based on the remaining time
                    int elapsedTime = (int) (millisUntilFinished / (duration * 10)); // Remaining time as a percentage of the duration
                    progressBar.setProgress(elapsedTime);
                    timeRemaining = millisUntilFinished; // Update the time remaining
                } else {
                    // If the timer is paused or canceled, no further action is needed
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //===================ADD====================
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()) {
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The gif restarts on every return to the screen, even when the workout is paused; a
        // countdown that onStop paused resumes, one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its listener, which rebuilds the timer from timeRemaining
            // and plays the continue prompt.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for automatic resume; one already paused or canceled
        // is left as it is. The cancel here stops the timer at once rather than waiting for a
        // tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * super.onBackPressed() is not called, so Back never leaves directly; it opens the close
     * dialog and pauses the workout.
     */
    public void onBackPressed()
    {
        DialogCerrarRutina infoCarga;
        infoCarga = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last active tick, and continue restarts from it. A pause
     * can therefore lose up to one 100 ms step.
     */
    private long timeRemaining = 0; // Variable to store the remaining time when pausing
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart once it
     * has resumed that countdown.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private void onCountdownFinish() {
        // Either timer's onFinish calls this method. It zeroes the bar, plays the whistle and
        // speaks the next exercise when those switches are on, then replaces this screen with
        // Pause_12.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto4 = getResources().getString(R.string.pausa);
            String texto4b = ejercicioNext;
            ttsManager.initQueue(texto4 + texto4b);
        }

        // Iniciar la actividad Pause_12
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Desactivar la animación de transición
        finish();
    }

    /**
     * The constructor builds and shows the dialog in one step. Because it is cancelable, Back or a
     * touch outside dismisses it just as the close and continue buttons do. Every way out of it
     * except Salir leaves the workout paused until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Salir returns to the class screen. The interstitial is shown only when the
                    // monthly flag is false, matching the banner rule in onCreate.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        //===================ADD====================
                        mInterstitialAd.show();
                    }

                    // The dialog is then dismissed and this activity is finished. The flag
                    // makes the running timer cancel itself on its next tick instead of going on
                    // to onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner()
    {
        // addTestDevice marks requests from the listed device as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner. setAdListener(new AdListener () {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

// роль в жизненном цикле страницы
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner comes from findViewById in onCreate, and these null checks guard the
        // lifecycle forwards if the layout lacks the view. Forwarding pause, resume and destroy
        // stops the banner from refreshing while the screen is hidden and releases it at the end.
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

    //===================ADD====================
    private void requestNewInterstitial() {
        // Each call starts a fresh load. It runs once from onCreate and again after every closed
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
