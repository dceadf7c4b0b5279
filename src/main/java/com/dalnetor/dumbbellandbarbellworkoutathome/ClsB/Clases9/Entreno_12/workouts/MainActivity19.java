/*
 * Runs one timed exercise screen of a workout sequence. onCreate fills in the title, image and
 * looping GIF, then starts a 35-second countdown that redraws a flipped progress bar and a seconds
 * label every 100 ms. Buttons, dialogs and lifecycle callbacks never stop the timer directly; they
 * set the shared isPaused and isCanceled flags, and the next tick cancels the timer while
 * timeRemaining keeps the last value for the continue button to restart from. When the countdown
 * ends or the user skips either way, a spoken cue plays if enabled and the activity replaces
 * itself with the neighbouring pause screen. A bottom ad banner is loaded unless the stored
 * monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    /**
     * Preferences file holding subscription flags, opened in private mode (0) through the
     * application context.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a fresh install counts as unsubscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // set ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    // gif
    private GifImageView gifImageView;

    // TTS text to speech
    private TTSManager ttsManager = null;

    // timer
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value in every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Shared by the timer callbacks, buttons and lifecycle. isPaused makes the countdown cancel
     * itself at its next tick. isCanceled additionally marks that the screen is being left, so
     * onStop does not arrange an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last processed tick; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupted a running countdown, so onStart resumes it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

        // Reusing the continue button's click handler restarts the timer from timeRemaining and
        // plays the same spoken cue as a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here. Cancelling directly, instead of waiting
        // for a tick, stops it before the activity goes to the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen: it opens the confirmation dialog and pauses the
        // countdown, which stays paused if the dialog is dismissed.
        new DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // ad
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_10);
        ejercicioGif = "man_m6_10.gif";
        ejercicioVideo = "pBXi5pcnPpE";
        ejercicioNext = getResources().getString(R.string.man_m6_10);
        // Final copies so the anonymous info listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // img
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        // title
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        // gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. If it cannot be opened, the exception is
            // ignored and the screen runs without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer19 = findViewById(R.id.ejer19);
        ejer19.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses the countdown before opening the detail screen. Because isPaused is now
                // set, onStop will not schedule a resume, so the user must tap continue on return.
                isPaused = true;

                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // pref timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is seconds, so the first timer below runs 35000 ms.
        duration = Integer.parseInt("35");

        // button info
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno12(MainActivity19.this);

            }
        });

        // ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and no ad is requested; otherwise
        // setUpBottomBanner loads one.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // set new timer
                long targetTime = timeRemaining;

                // Cancelling the previous timer first keeps two timers from updating the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(targetTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){

                            // Integer division shows whole seconds rounded down, so 34999 ms
                            // displays 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps the remaining milliseconds to a percentage of the duration.
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500
                            // gives 50 and 349 gives 0.
                            int y = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(y);

                            timeRemaining = millisUntilFinished;

                        }
                        else{
                            // A set flag makes the timer cancel itself, so a pause takes effect
                            // within one 100 ms tick and timeRemaining keeps the last shown value.
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // tts sound
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(next);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // tts sound
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(next);
                }

                // The running timer sees this flag on its next tick and cancels itself.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isCanceled keeps onStop from scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                // tts sound
                if (sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.pausa);
                    String titulo = ejercicioName;
                    ttsManager.initQueue(tex + titulo);
                }

                // Goes to the previous pause screen without a transition animation and removes
                // this screen from the back stack.
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // tts sound
                if (sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.pausa);
                    String titulo = ejercicioNext;
                    ttsManager.initQueue(tex + titulo);
                }

                // Skips ahead to the same pause screen a completed countdown leads to.
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page address as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String subject = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, subject);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite side, so it drains as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // tts sound
        ttsManager = new TTSManager();
        // Created before any click can arrive, since the continue, pause and skip handlers may
        // queue speech.
        ttsManager.init(this);

        // timer
        long targetTime = duration * 1000;
        countDownTimer = new CountDownTimer(targetTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled){

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int y = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(y);

                    timeRemaining = millisUntilFinished;

                }
                else{
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    /**
     * Building an instance shows the dialog at once; the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing leaves the countdown paused; the continue button must be tapped
                    // to resume.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown cancelled so onStop schedules no resume, then returns to
                    // the workout's main screen and closes this one.
                    isCanceled = true;

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }

    /**
     * Runs when the countdown reaches zero. It zeroes the bar, plays the whistle if the pito
     * preference is on (true by default), announces the next exercise and moves to the following
     * pause screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // sound finish
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // tts sound
        if (sharedPref.getBoolean("voz", true)) {
            String tex = getResources().getString(R.string.pausa);
            String titulo = ejercicioNext;
            ttsManager.initQueue(tex + titulo);
        }

        Intent intent2 = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        finish();

    }

    // google ads
    private void setUpBottomBanner(){
        // The request lists DEVICE_ID as a test device. The listener callbacks below are empty.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }
    /**
     * Keeps the banner in step with the activity: resumed here, paused in onPause and released in
     * onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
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
