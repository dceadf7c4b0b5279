/*
 * Runs one timed exercise in a workout sequence. It shows the exercise title, its GIF from assets
 * and a 35-second countdown that ticks every 100 ms, then whistles, announces the next exercise by
 * voice and moves on to Pause_22. The timer callbacks and the buttons share the flags isPaused and
 * isCanceled: a button only sets a flag, and the running timer cancels itself on its next tick.
 * Continue builds a fresh timer from the saved timeRemaining. onStop and onStart use resumeOnStart
 * to pause and resume a timer that was running when the screen went into the background. A bottom
 * banner ad is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity21 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Length of the exercise in seconds. It sets the first timer's length (duration * 1000 ms) and
     * the progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that stops the exercise; the timer's onTick reads it and cancels the
     * timer, and Continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit dialog) so that onStop does not arrange a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, saved on each live tick; Continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running timer; onStart then clicks Continue once and
     * clears it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Separate preference file holding the subscription flags, apart from the default preferences
     * used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

   private SharedPreferences getPreferenceObject() {
       // Mode 0 is Context.MODE_PRIVATE.
       return getApplicationContext().getSharedPreferences(PREF_FILE , 0);
   }

   private SharedPreferences.Editor getPreferenceEditObject() {
       SharedPreferences.Editor sharePrefEdit = getPreferenceObject().edit();
       return sharePrefEdit;
   }

   public boolean getSubscribeItemValueFromPref(String key) {
       // A key that was never stored reads as false, so banner ads show by default.
       return getPreferenceObject().getBoolean(key, false);
   }

   public void saveSubscribeItemValueToPref(String key, boolean value) {
       // commit writes synchronously; its boolean result is dropped.
       getPreferenceEditObject().putBoolean(key, value).commit();
   }

   /**
    * Exercise data filled in onCreate; ejercicioNext is the name spoken when moving forward.
    */
   String ejercicioName;
   String ejercicioDesc;
   String ejercicioGif;
   String ejercicioVideo;
   String ejercicioNext;
   private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);


        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        // Asset file name, read through getAssets() below and passed to the detail screen.
        ejercicioGif = "man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";
        ejercicioNext = getResources().getString(R.string.man_m6_6);

        ImageView imageViewImage = findViewById(R.id.image);
        imageViewImage.setImageResource(R.drawable.clases_b_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = this.findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory. If the asset cannot be opened, the IOException
            // leaves the view without an animation and the screen still works.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageViewEjer21 = findViewById(R.id.ejer21);
        imageViewEjer21.setImageResource(R.drawable.ic_tool_8);



        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the exercise. Because the timer is no longer
                // running, onStop does not set resumeOnStart, so the user must press Continue on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity21.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown in the same way as the pause button.
                isPaused = true;

                    DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(MainActivity21.this);

            }
        });






        //_____________________________________________________
        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription keys being true hides the banner; only when all three
        // are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Remove banner
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            // Remove banner
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Remove banner
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Call setup bottom banner
            setUpBottomBanner();
        }
        //_____________________________________________________



        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the exercise: clears both flags and replaces the timer, because a
                // cancelled CountDownTimer is not restarted here.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer first so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, the value saved on the last live tick, so the count
                // continues where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and cancels the timer, so a pause takes effect
                        // within one 100 ms tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent of time left: with duration 35 the divisor is 350, so 35000
                            // ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts default to on when the "voz" preference is unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and sets the flag; the timer itself stops on its next tick.
                gifImageView.stopAnimation();

                // Pause timer here
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arranging a resume
                // after finish().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String p = ejercicioName;
                    ttsManager.initQueue(pausa + p);
                }
                // Goes back to the previous pause screen; finish() removes this screen from the
                // back stack, and overridePendingTransition(0, 0) switches without animation.
                Intent intent = new Intent(MainActivity21.this, Pause_21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead in the same way as the natural finish: both go to Pause_22 and
                // announce ejercicioNext.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String p = ejercicioNext;
                    ttsManager.initQueue(pausa + p);
                }
                Intent intent = new Intent(MainActivity21.this, Pause_22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog shows itself from its constructor. The exercise is paused
                // underneath it and stays paused if the dialog is dismissed.
                new DialogCerrarRutina(MainActivity21.this);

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


                            // Share button code here
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                            startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end as the progress drops from
        // 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Created before the first timer starts, because ticks and the finish callback can speak
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Initial run: 35000 ms with a tick every 100 ms. Its tick logic matches the Continue
        // timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so the timer restarts from timeRemaining and the
            // "continue" prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running exercise is marked for resume; one that is already paused or being left
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because the activity may no
            // longer be in the foreground.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never leaves directly; it opens the exit dialog and
        // pauses the exercise.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit-confirmation dialog. Its constructor builds, wires and shows the dialog, so creating it
     * is enough to display it.
     */
    private class DialogCerrarRutina{
        Dialog dialog;
        private DialogCerrarRutina(Context context){
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so that only the custom layout's shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);



            // The close icon and Continue both only dismiss the dialog; the exercise stays paused
            // until the Continue button on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise as cancelled before leaving, so onStop does not schedule
                    // a resume.
                    isCanceled = true;
                    // Returns to the level's exercise list and then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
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
     * Called by either timer's onFinish. It empties the progress bar and plays the optional
     * whistle and voice prompt before moving on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle defaults to on when "pito" is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String p = ejercicioNext;
            ttsManager.initQueue(pausa + p);
        }
        // A natural finish always moves forward to Pause_22, the same target as the right button.
        startActivity(new Intent(MainActivity21.this, Pause_22.class));
        overridePendingTransition(0, 0);
        finish();
    }



    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

         //Start loading the bottom ad in the background.
         mBottomBanner.loadAd(adRequest);

         //Add AdListener so we can track the status
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when an ad is closed.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
         });
    }


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so it is set by the time these lifecycle calls
        // run; a hidden banner is still resumed, paused and destroyed.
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
