/*
 * Runs one timed exercise screen. It shows the exercise name and a looping GIF read from assets,
 * and a 35-second countdown updates a text counter and a progress bar every 100 ms. The timer is
 * stopped indirectly: buttons, dialogs and lifecycle callbacks set the shared isPaused and
 * isCanceled flags, and the next tick cancels it. timeRemaining keeps the last shown value so the
 * continue button can start a fresh timer from there. When the countdown ends or an arrow is
 * tapped, the screen may speak and whistle, then opens the matching pause screen and finishes; a
 * bottom ad banner loads only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate. It gives the initial timer length and is
     * also the divisor that turns remaining milliseconds into a percentage.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every control that interrupts the exercise. The running timer checks it in onTick and
     * cancels itself, so setting this flag alone stops the countdown.
     */
    private boolean isPaused=false;
    /**
     * Marks that the screen is being left for good. Besides stopping the timer, it keeps onStop
     * from arming resumeOnStart.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last running tick. The continue button restarts from this value,
     * and it stays 0 until the first tick has run.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Armed in onStop only when the timer was still running, so that onStart restarts it. A user
     * pause leaves it false, and the screen waits for the continue button.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Subscription flags live in this named file, while the voice and whistle settings are read
     * from the default shared preferences.
     */
    public static final String PREF_FILE= "MyPrfDB";

    //SharedPreferences and SharedPreferences.Editor objects
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A missing key reads as false, so a device with no saved purchase counts as not subscribed
     * and shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(  String key) { return getPreferenceObject().getBoolean(key, false); }
    /**
     * commit writes synchronously and returns whether the write succeeded, unlike apply.
     */
    public void saveSubscribeItemValueToPref( String key, boolean value) { getPreferenceEditObject().putBoolean(key, value).commit();}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m6_3);
        ejercicioDesc = getResources().getString( R.string.Desc_barra_m6_3 );
        ejercicioGif = "barra_m6_3.gif";
        ejercicioVideo = "oqsJHWUQLtI";
        ejercicioNext = getResources().getString(R.string.man_m6_8);

        final int imageId = R.drawable.clases_b_07;
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(imageId);

        final TextView TextViewName = findViewById(R.id.titulo);
        TextViewName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array and handed to the view before its
            // animation starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String  gif = ejercicioGif;
        final String  video = ejercicioVideo;

        final int imageId2 = R.drawable.ic_tool_8;
        ImageView imageView2 = findViewById(R.id.ejer12);
        imageView2.setImageResource(imageId2);

        LinearLayout btninfo = findViewById(R.id.info);
        // Opening the details screen pauses the exercise first. onStop then finds isPaused already
        // set and does not arm resumeOnStart, so after returning the countdown stays halted until
        // continue is tapped.
        btninfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the initial timer below runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the info button, this only raises the pause flag, and the timer cancels
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner. An ad is requested
        // only when all three are false.
        if( getSubscribeItemValueFromPref( SubsActivity.monthlyId ) == true ){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if( getSubscribeItemValueFromPref( SubsActivity.biyearlyId ) == true ){
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if( getSubscribeItemValueFromPref( SubsActivity.yearlyId ) == true ){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last ticked value rather than the full duration. The old
                // timer, if any, is cancelled first so that two timers do not update the same
                // views.
                long newDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing or leaving stops this timer through the flags: it takes effect on
                        // the next tick, within 100 ms.
                        // timeRemaining is only updated while running, so it holds the last value
                        // shown before the pause.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 = 350 gives a percentage of the full 35000
                            // ms: 35000 gives 100, 17500 gives 50 and 349 gives 0. A resumed timer
                            // therefore continues the bar where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice defaults to on when never saved. ttsManager is created later in onCreate,
                // but this listener can only run after onCreate has returned.
                if(sharedPref.getBoolean("voz",true)){
                    String mySituation = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mySituation);
                }

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No timer call is needed here. Raising the flag is enough, and the tick that sees
                // it cancels the timer.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)){
                    String mySituation = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mySituation);
                }
                isPaused = true;
            }
        });

        ImageView btnBackImage = (ImageView) findViewById(R.id.left);
        btnBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer stops and onStop, which follows finish,
                // leaves resumeOnStart unset.
                isPaused = true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz",true)){
                    String mySituation = getResources().getString(R.string.pausa);
                    String myExercise = ejercicioName;
                    ttsManager.initQueue(mySituation+myExercise);
                }
                // Goes to the rest screen before this exercise without a transition animation, and
                // finishes so this screen does not stay on the back stack.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnForwardImage = (ImageView) findViewById(R.id.right);
        btnForwardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz",true)){
                    String mySituation = getResources().getString(R.string.pausa);
                    String myNextExercise = ejercicioNext;
                    ttsManager.initQueue(mySituation+myNextExercise);
                }
                // Same destination as a finished countdown, so skipping forward and timing out
                // lead to the same pause screen, both announcing the next exercise.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only pauses. If the dialog is dismissed without leaving, the countdown
                // stays halted until continue is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // progressBar and textView must be bound before the timer below starts, because its ticks
        // write to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the direction in which the bar drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer
        long newDuration = duration * 1000;
        // Uses the same tick logic as the continue button's timer, but starts from the full 35000
        // ms.
        countDownTimer = new CountDownTimer(newDuration, 100) {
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
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well as after returning, so the GIF animates even while the
        // countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the timer restarts from timeRemaining and the resume
            // phrase is spoken just as with a manual tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered. A paused or cancelled one is left alone, so a
        // screen the user paused is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting up to 100 ms for a tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Builds and shows the exit confirmation inside its constructor, and callers simply drop the
     * reference. Only Salir leaves the exercise; the close icon and Continuar just dismiss and
     * leave the timer paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses the dialog, and the countdown stays paused in
            // that case too.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Setting isCanceled keeps onStop from arming resumeOnStart while this screen
                    // finishes.
                    isCanceled=true;
                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_1.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen. It opens the exit dialog and
        // pauses instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
        // Detener el GifImageView
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The countdown has finished
        progressBar.setProgress(0);
        // The whistle plays before the voice prompt. Each one has its own setting, and both
        // default to on.
        if(sharedPref.getBoolean("pito",true)){ SoundPool.playWhistle(getApplicationContext()); }
        if(sharedPref.getBoolean("voz",true)){
            String mySituation = getResources().getString(R.string.pausa);
            String myNextExercise = ejercicioNext;
            ttsManager.initQueue(mySituation+myNextExercise);
        }
        // Finishing after opening the next pause screen means back cannot return to this completed
        // exercise.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests from the device given by DEVICE_ID are marked as test ad requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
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
        // The banner comes from the layout even when it is hidden for subscribers, so it is
        // resumed, paused and destroyed in step with the activity either way.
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
