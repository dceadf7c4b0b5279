/*
 * Runs one timed exercise screen. It shows the exercise title, a GIF read from assets, a 35-second
 * countdown with text and a progress bar, and optional spoken cues and a whistle. The countdown is
 * a CountDownTimer that ticks every 100 ms. Pausing sets isPaused or isCanceled, which makes the
 * next tick cancel the timer, while timeRemaining keeps the last remainder so the continue button
 * can build a fresh timer from it. onStop and onStart use resumeOnStart to halt a running
 * countdown while the screen is hidden and to resume it through a simulated continue click.
 * Finishing, skipping or stepping back replaces this activity with Pause_13 or Pause_12, and
 * subscription flags in a private preference file decide whether a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Checked on every tick: once true, the running timer cancels itself at its next tick, up to
     * 100 ms later. The info, share and close actions also set it, so the countdown halts while
     * another screen or dialog is open.
     */
    private boolean isPaused = false; //state of the timer
    /**
     * Set by the step-back, skip and dialog-exit paths. Like isPaused, it makes the timer cancel
     * on its next tick, and the continue button clears it.
     */
    private boolean isCanceled = false; //state of the timer
    /**
     * Last remainder in milliseconds seen by a tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0; //how much time is remaining
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart resumes only countdowns the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    // use this method to get the saved preference object

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // get the editor to edit preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // A flag that was never written reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait so that rotating the device does not recreate the activity and restart
        // the countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_8);
        ejercicioGif = "man_m3_8.gif";
        ejercicioVideo = "P3wb6cCzHBI";
        ejercicioNext= getResources().getString(R.string.man_m3_18);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView textViewNombre = findViewById(R.id.titulo);
        textViewNombre.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the view as bytes. If opening or
            // reading fails, the exception is swallowed and the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif= ejercicioGif;
        final String video = ejercicioVideo;
        ImageView textView2 = (ImageView) findViewById(R.id.ejer12);
        textView2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Halts the countdown while the detail screen is open; the user resumes it with
                // the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });



        // Default preferences hold the "voz" and "pito" switches read by the cues below; both read
        // as true when unset.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds. The progress formula divides by duration * 10, so changing this
        // value also rescales the bar.
        this.duration = Integer.parseInt("35");
        ImageView buttInfoClase = findViewById(R.id.buttonInfoClases);
        buttInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the object is the only call made here. The countdown stays paused
                // until continue is pressed.
                DialogInfoClase9Entreno13 dialog = new DialogInfoClase9Entreno13(MainActivity12.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); // banner bottom
        // Only the monthly flag decides the branch. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again. When it is false, an ad is loaded
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){ mBottomBanner.setVisibility(View.GONE); if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                mBottomBanner.setVisibility(View.GONE);}}}
        else {setUpBottomBanner();}


        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                //reset isCanceled
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from ticking at once, both
                // writing timeRemaining or both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder, not the full duration. For example, paused
                // with 12400 ms left, the new timer counts those 12400 ms down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining time to a percent of the duration. With
                            // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);  //update progress
                            timeRemaining = millisUntilFinished; //new remainder
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // ttsManager is created later in onCreate, after these listeners are attached, but
                // listeners run only on clicks, so it is set by then.
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }


            }
        });

        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
                // The timer is not cancelled here; it stops itself at its next tick, and
                // timeRemaining keeps the value that continue resumes from.
                isPaused = true; //set is pause to true

            }
        });


        ImageView buttonReset = findViewById(R.id.left);
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the timer cancels itself on its next tick instead of
                // firing onCountdownFinish after this screen has left.
                isPaused = true; //set is pause to true
                isCanceled = true; //time will be reset
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    String ejercicio2 = ejercicioName;
                    // Speaks the pause prompt followed by this exercise's name.
                    ttsManager.initQueue(ejercicio+ejercicio2);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero animation ids make the switch to the next activity instant.
                overridePendingTransition(0, 0);
                // finish removes this screen from the back stack, so the next activity replaces
                // it.
                finish();
            }
        });

        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true; //set is pause to true
                isCanceled = true; //time will be reset

                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    // Names the next exercise, matching what onCountdownFinish announces when time
                    // runs out.
                    String ejercicio2 = ejercicioNext;
                    ttsManager.initQueue(ejercicio+ejercicio2);
                }
                // Same target as a natural finish, so skipping simply ends the exercise early.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView buttonSalir = findViewById(R.id.buttonClose);
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once. The pause flag set just after still
                // lands before the next tick.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through the system chooser, after pausing the
                // countdown.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        //get progress bar and text view
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);  //flip it around
        this.textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners above but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //convert duration to millis
        int millis = this.duration * 1000;
        //start countdown timer
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows 34, and the final sub-second
                    // ticks show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);  //update progress
                    timeRemaining = millisUntilFinished; //new remainder
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The initial timer counts the full 35000 ms in 100 ms ticks, with the same tick body as
        // the timer the continue button builds.
        countDownTimer.start(); //start the countdown timer
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, when resumeOnStart is false, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a tap on continue, so resuming reuses that listener: it builds a new timer
            // from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is flagged for resume; a timer the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back shows the close dialog instead of leaving. super is not called, so back alone never
        // exits this screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog inside the constructor; callers keep no reference to the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it. As with the close and
            // continue buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // dialog is close
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled so any remaining tick stops it before the activity
                    // finishes.
                    isCanceled = true; //time will be reset
                    // Opens Clase9ActivityEntreno13 and then finishes this screen, abandoning the
                    // countdown.
                    startActivity((new Intent(getApplicationContext(), Clase9ActivityEntreno13.class)));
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
     * Called from either timer's onFinish. It zeroes the bar, plays the whistle and the voice cue
     * when their switches are on, then hands off to Pause_13 exactly as the skip button does.
     */
    private void onCountdownFinish() {
        //reset clock
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String ejercicio = getResources().getString(R.string.pausa);
            String ejercicio2 = ejercicioNext;
            ttsManager.initQueue(ejercicio+ejercicio2);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Ad request built with the test device id. The listener's callbacks are empty, so load
        // and close events trigger nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle calls to the ad view. The view exists even when hidden for
        // subscribers, so it receives these calls too.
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
