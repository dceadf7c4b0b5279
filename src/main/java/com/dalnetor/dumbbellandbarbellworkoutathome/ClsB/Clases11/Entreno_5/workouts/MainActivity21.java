/*
 * Runs one timed exercise screen. It shows the exercise name, a looping gif read from the assets,
 * and a countdown with seconds text and a progress bar, and it speaks prompts through TTSManager
 * while the "voz" preference is on. Every button listener and lifecycle callback shares the fields
 * isPaused, isCanceled, timeRemaining and countDownTimer. A pause only raises a flag, so the next
 * tick cancels the timer, and Continue builds a fresh timer from timeRemaining. Leaving goes to
 * Pause_21, Pause_22 or the routine list and finishes this activity, and a bottom banner is loaded
 * unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity21 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It sets the first timer's length in milliseconds and the divisor
     * that maps remaining milliseconds onto the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any pause source. A running timer sees it on its next tick and cancels itself, so the
     * timer keeps no pause state of its own.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good. It also stops ticks and keeps onStop from
     * arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in milliseconds, written by a tick that ran while not paused. Continue
     * uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Raised by onStop only when the timer was running, so onStart can resume just the countdowns
     * the system interrupted and not the ones the user paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Name of the preferences file that holds the subscription flags. It is kept apart from the
     * default preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId){
        // An item that was never stored reads as false, so the banner shows until a subscription
        // flag is written.
        return  getPreferenceObject().getBoolean(itemId,false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        // commit() writes synchronously on the calling thread; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(itemId,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // Asset file name, opened from the APK assets below.
        ejercicioGif = "man_m2_1.gif";
        // Only forwarded to the detail screen as the "video" extra.
        ejercicioVideo = "EsdA3JnQwq8";
        // Name of the exercise that follows, spoken when moving right or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.man_m8_1);

        // SETTINGS
        final ImageView ImageTraining = (ImageView) findViewById(R.id.image);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        ImageTraining.setImageResource(R.drawable.clases_b_16);
        titulo.setText(ejercicioName);

        // CARGAR GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole gif is read into memory before it is handed to the view. If the asset cannot
        // be opened, the view stays empty and the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        // Final copies so the anonymous click listener below can capture them.
        final  String title      = ejercicioName;
        final  String desc       = ejercicioDesc;
        final  String gif        = ejercicioGif;
        final  String video      = ejercicioVideo;

        // IMAGES
        final ImageView EquipImage = (ImageView) findViewById(R.id.ejer21);
        EquipImage.setImageResource(R.drawable.ic_tool_8);

        // INFO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAUSE GIF AND TIMER
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens means onStop will not set resumeOnStart.
                // The countdown therefore stays paused on return until Continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity21.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds. The first timer runs 35000 ms and the progress divisor is 350.
        duration = Integer.parseInt("35");

        // INFO BUTTON
        ImageView navinfo1 = (ImageView) findViewById(R.id.buttonInfoClases);
        navinfo1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // PAUSE GIF AND TIMER
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object builds and shows itself in its constructor, so it needs no
                // reference.
                new DialogInfoClase16(MainActivity21.this);
            }
        });

        // Hide the banner for any active subscription
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A true flag for any one of the three subscription ids is enough to hide the banner and
        // skip the ad request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        // BUTTON CONTINUE BUTTON
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESUME GIF AND TIMER
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // A new timer is built from the stored remaining time. The earlier one is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A timer that was paused has already cancelled itself on a tick. The remaining
                // time is whatever the last unpaused tick stored, for example 12300 ms, which
                // shows "12" again.
                countDownTimer = new CountDownTimer((timeRemaining), 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished) / 1000));
                            // Set progress bar position
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so prompts are spoken unless the setting was stored as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
            }
        });
        // BUTTON PAUSE
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // STOP GIF AND TIMER
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
                // The timer is not cancelled here. Its next tick, at most about 100 ms later, sees
                // the flag and cancels it.
                isPaused = true;
            }
        });
        // BUTTON LEFT
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAUSE GIF AND TIMER
                isPaused = true;
                // isCanceled marks the exit so that neither onStop nor any late tick restarts or
                // updates the countdown.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    final String nombreEjercicioSiguiente = ejercicioName;
                    // The left button speaks the current exercise's name, while the right button
                    // and the finish speak the next one.
                    ttsManager.initQueue(sonido + nombreEjercicioSiguiente);
                }

                Intent intent = new Intent(MainActivity21.this, Pause_21.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen immediate. finish() removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // BUTTON RIGHT
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAUSE GIF AND TIMER
                isPaused = true;
                // Same exit sequence as the left button, but it announces ejercicioNext and opens
                // Pause_22, the same target the natural finish uses.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sonido = getResources().getString(R.string.pausa);
                    final String nombreEjercicioSiguiente = ejercicioNext;
                    ttsManager.initQueue(sonido + nombreEjercicioSiguiente);
                }

                Intent intent = new Intent(MainActivity21.this, Pause_22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // BUTTON CLOSE
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // PAUSE GIF AND TIMER
                new DialogCerrarRutina(MainActivity21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // BUTTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // PAUSE GIF AND TIMER
                gifImageView.stopAnimation();
                // Sharing leaves the countdown paused; on return the user resumes it with
                // Continue.
                isPaused = true;
                // Show application link for others to download it
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it drains from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        // TIMER TEXT
        textView = (TextView) findViewById(R.id.timer);

        // START TIMER
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown runs duration × 1000 = 35000 ms with a 100 ms interval. It uses the
        // same tick logic as the timer Continue builds.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled tick changes no view and leaves timeRemaining at its last
                // value before it cancels.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Set progress bar position
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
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
        // The gif restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue listener, so it rebuilds the timer from
            // timeRemaining and speaks the resume prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resumption. A countdown paused or
        // cancelled before the stop stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // PAUSE GIF AND TIMER
        new DialogCerrarRutina(MainActivity21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine. Close and Continue only dismiss it, and Exit
     * leaves for the routine screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog also dismisses it, which has the same effect as the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancelling first stops the paused timer from being resumed by onStart or
                    // onStop while the activity closes.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno5.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continue here only closes the dialog; the countdown resumes only through the
                    // screen's own Continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer when the countdown ends without being cancelled.
     */
    private void onCountdownFinish() {
        // Set progress bar position to zero
        progressBar.setProgress(0);

        // "pito" also defaults to true, so the whistle plays unless the setting was stored as
        // false.
        if (sharedPref.getBoolean("pito", true)) {
            // whistle when timer finishes
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            // ON FINISH
            String sonido = getResources().getString(R.string.pausa);
            final String nombreEjercicioSiguiente = ejercicioNext;
            ttsManager.initQueue(sonido + nombreEjercicioSiguiente);
        }



        // A finished countdown always moves on to Pause_22, like the right button.
        Intent intent = new Intent(this, Pause_22.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    // Google AdMob banner with test device
    private void setUpBottomBanner(){
        // The request marks DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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
        // Banner lifecycle calls follow the activity's own. They run even when the banner was
        // hidden without a load.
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
