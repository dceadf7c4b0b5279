/*
 * Runs one timed exercise screen: it plays an exercise GIF from the app assets, counts down 35
 * seconds on a text view and a progress bar, and then opens the Pause_20 screen with an optional
 * whistle and spoken cue. The click handlers, the timers and the lifecycle methods share the
 * isPaused, isCanceled and timeRemaining fields. Each timer tick checks both flags and cancels its
 * own timer when either is set, so pausing only sets a flag, and the continuar button resumes by
 * building a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to suspend and
 * resume a running countdown across the screen being hidden. A bottom ad banner is loaded unless a
 * stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    /**
     * Shows the exercise animation. It is stopped whenever the countdown is paused and restarted
     * on resume and in onStart.
     */
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private int duration;
    /**
     * Set by pause, info, share, close and back. The next tick then cancels the timer. It is
     * cleared only by the continuar button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, by the arrows or the exit button, so that a tick still pending
     * does not update views or save time.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Last millisUntilFinished seen by a running tick. The continuar button uses it as the length
     * of the new timer. It starts at 0 and is only filled once a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown. onStart then resumes it
     * automatically, while a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Name of the private preference file that holds the subscription booleans. It is separate
     * from the default preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored, so a missing subscription record counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        return getPreferenceObject().getBoolean(name, false);
    }

    /**
     * commit writes the value synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String name, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(name, flag);
        editor.commit();
    }

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";
        // Uses the same string resource as ejercicioName. The spoken cue for the next exercise
        // therefore repeats this exercise's name.
        ejercicioNext = getResources().getString(R.string.man_m3_21); //SET NEXT EJERCICIO HERE

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Load the gif image
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be opened or
        // read, the exception is ignored and the view stays empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView E = findViewById(R.id.ejer19);
        E.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, resumeOnStart is not set, so the user must press continuar on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity19.this,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. The timer math below converts it to milliseconds and also
        // uses it to scale the progress bar.
        String seconds_remaining = "35"; //SEGUNDOS PARA CADA EJERCICIO :D!!!!!
        duration = Integer.parseInt(seconds_remaining) ;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase15 DialogoInfoClase15 = new DialogInfoClase15(MainActivity19.this);
            }
        });

        //  Initialize mBottomBanner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks set the same GONE state again. When it is false the ad is requested, whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reset the countdown timer with the saved time remaining
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // update the number text view
                            // The divisor duration*10 maps the remaining milliseconds to 0–100.
                            // With 35 s, 35000/350 = 100 at the start and 17500/350 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);// decrease progress by 1 every second
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // stop the timer if the activity is paused
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" switch defaults to true, so the voice is on until the user turns it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String seconds = getResources().getString(R.string.sn_weiter); //Activate the Voice
                    ttsManager.initQueue(seconds);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) { //Activate the Voice
                    String seconds = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(seconds);
                }
                // The timer is not cancelled directly. The next tick sees this flag, cancels
                // itself and leaves timeRemaining at its last value.
                isPaused = true;
            }
        });

        ImageView ant = (ImageView) findViewById(R.id.left);
        ant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finish so the running timer stops at its next tick and
                // cannot call onCountdownFinish and open a second screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {  //Activate the Voice
                    String seconds = getResources().getString(R.string.pausa);
                    seconds = seconds + ejercicioName;
                    ttsManager.initQueue(seconds);
                }
                // The left arrow goes to Pause_19, while the right arrow and the end of the
                // countdown go to Pause_20. The zero-duration transition swaps the screens without
                // animation.
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView sig = (ImageView) findViewById(R.id.right);
        sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { //Activate the Voice
                    String seconds = getResources().getString(R.string.pausa);
                    seconds = seconds + ejercicioNext; //SET NEXT EJERCICIO HERE IN VARIABLE ABOVE
                    ttsManager.initQueue(seconds);
                }
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building DialogCerrarRutina shows the dialog at once. Only its exit button sets
                // isCanceled. The other buttons leave the countdown paused.
                DialogCerrarRutina DialogoClose = new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown just as the info screens do, and it resumes only
                // when continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the other side as the progress
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //SET DURATION OF YOUR EXERCISE //
        int duration = this.duration * 1000;
        // First countdown, built the same way as the resume timer under continuar. It ticks every
        // 100 ms, so the text shows whole seconds rounded down.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // update the number text view
                    int progress = (int) (millisUntilFinished / (MainActivity19.this.duration * 10));
                    progressBar.setProgress(progress); // decrease progress by 1 every second
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // stop the timer if the activity is paused
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start this is false. It becomes true only after onStop interrupted a
        // running countdown, and clicking continuar then rebuilds the timer from timeRemaining and
        // restarts the voice cue and the animation.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is suspended and marked for resuming. One the
        // user already paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of closing the screen, and it pauses the
        // countdown while the dialog is shown.
        DialogCerrarRutina DialogoClose = new DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wrapper whose constructor builds and shows the exit dialog. It is an inner class so its
     * buttons can set isCanceled and finish this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Set before leaving so that no tick still in flight can reach
                    // onCountdownFinish after the routine screen opens.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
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
     * Called from onFinish of either timer. It forces the bar to 0, plays the whistle if "pito" is
     * on (default true), speaks the pause text plus ejercicioNext if "voz" is on, then replaces
     * this screen with Pause_20.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String seconds1 = getResources().getString(R.string.pausa);
            seconds1 = seconds1 + ejercicioNext; //SET NEXT EJERCICIO HERE IN VARIABLE ABOVE
            ttsManager.initQueue(seconds1);
        }
        Intent i1 = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(i1);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers a test device id before building. The listener overrides only
        // onAdLoaded and onAdClosed, and both do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle hook forwards its event to the banner view. The null check guards the
        // case where findViewById found no banner.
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
