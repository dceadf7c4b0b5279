/*
 * Runs a 60-second get-ready countdown before an exercise in a workout sequence, showing that
 * exercise's name and looping GIF, then opens the exercise screen when time runs out. A
 * CountDownTimer drives it: its ticks update a seconds counter and a progress bar and record the
 * remaining time. Pausing sets the shared isPaused flag, which makes the next tick cancel the
 * timer, and continuing builds a new timer from the recorded time. The button handlers and the
 * onStop/onStart pair share isPaused, isCanceled and resumeOnStart, so leaving the screen while it
 * runs pauses it and coming back resumes it. Whistle and voice cues follow the "pito" and "voz"
 * default preferences, and a banner ad is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Get-ready screen placed between the screens opened by the left and right arrows, MainActivity17
 * and MainActivity18.
 */
public class Pause_18 extends AppCompatActivity {
    String ejercicioName;

    String ejercicioGif;

    String ejercicioVideo;

    String ejercicioDesc;


    /**
     * Holds the same string as ejercicioName, but only the left arrow speaks it.
     */
    String ejercicio0Name;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    /**
     * Set by every pause, info, share and close action; the running timer checks it on each tick
     * rather than being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Private preferences file (mode 0) holding subscription flags keyed by SKU, kept apart from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //Preference
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //get value from Preference
    public boolean getSubscribeItemValueFromPref(String SKU){
        // A key that was never stored reads as false, so an unknown SKU counts as not subscribed.
        return getPreferenceObject().getBoolean(SKU, false);
    }
    //save value to Preference
    public void saveSubscribeItemValueToPref(String SKU,boolean value){
        // commit writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(SKU, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m2_10);

        ejercicioName = getResources().getString(R.string.barra_m2_10);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);

        ejercicioGif = "barra_m2_10.gif";

        ejercicioVideo = "E_YTRdNN9Z8";


        TextView mTitle = (TextView) findViewById(R.id.titulo);
        mTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into a byte array before animating; if opening or
        // reading fails, the image stays empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView mEjercicios = (ImageView) findViewById(R.id.ejer18);

        mEjercicios.setImageResource(R.drawable.ic_ejercicios);
        mEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageIcono = (ImageView) findViewById(R.id.image);

        imageIcono.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick. Coming back from the detail screen does
                // not resume it, because onStop then finds isPaused already true.
                isPaused = true;
                Intent intent2 = new Intent(Pause_18.this, DetailActCls.class);
                intent2.putExtra("titulo", titulo);
                intent2.putExtra("desc", desc);
                intent2.putExtra("gif", gif);
                intent2.putExtra("video", video);
                startActivity(intent2);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only a stored monthly flag hides the banner; without it an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            setUpBottomBanner();
        }


        TextView mPausa = (TextView) findViewById(R.id.textPausa);
        mPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds; it is also the divisor base for the progress value in
        // every tick.
        String d = "60";
        duration = Integer.parseInt(d);

        progressBar = findViewById(R.id.progressBar);
        // Draws the bar rotated half a turn, so it fills and empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_18.this);

        // 60 * 1000 gives 60000 ms, well inside int range.
        long timeInMillis = duration * 1000;
        ImageView imageView = (ImageView)findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the info dialog is open; closing the dialog does not
                // restart it, so the user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno9 dialogInfo = new DialogInfoClase9Entreno9(Pause_18.this);

            }
        });

        // Ticks every 100 ms, so the display and timeRemaining lag the real time by at most one
        // tick.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause takes effect here: the timer cancels itself on the first tick after the
                // flag is set, and timeRemaining keeps the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 59950 ms shows 59 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts the remaining time to a percentage: with duration 60 the divisor is
                    // 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Both sound settings default to on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Closes this activity and those below it in the same task, so going back does not
                // return to the countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before quitting the routine and pauses the countdown while the dialog is
                // shown.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView boton_compartir = (ImageView) findViewById(R.id.buttonShare);
        boton_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the store link through the system chooser; the countdown
                // stays paused afterwards.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Add data to the intent, the receiving app will decide
                // what to do with it.
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView image_continuar = (ImageView) findViewById(R.id.continuar);
        image_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also runs from onStart by performClick, so returning to the screen speaks this
                // cue again.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled, so the new timer starts from the last
                // recorded tick.
                long timeRemaining2 = timeRemaining;
                // Cancelling first keeps two timers from ticking at once when continue is pressed
                // while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, with a shorter start time. The
                // progress value still divides by the full duration, so the bar continues from
                // where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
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

                        String textToSpeech = ejercicioName;
                        // Like the first timer, this follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(textToSpeech);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();

            } });

        // Does not cancel the timer itself; the running timer sees isPaused on its next tick and
        // stops.
        ImageView image_pausa = (ImageView) findViewById(R.id.pausa);
        image_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            } });

        // Goes back to the previous exercise screen. isCanceled stops the timer at its next tick
        // and keeps onStop from scheduling a resume.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } });
        // Skips the rest of the countdown and opens the exercise at once. Unlike onFinish, it uses
        // finish(), so only this activity is closed.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } });


    }

    /**
     * The GIF is restarted on every return, even when the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming after the app comes back to the foreground
            // goes through the same timer rebuild and voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running is marked to resume; one paused by the user
        // stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for a tick, because no tick should fire
            // while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the quit dialog and pauses like the close
        // button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * The constructor builds and shows the dialog at once, so creating an instance is all a caller
     * needs to do.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, like the close icon and continue button;
            // the countdown stays paused in every one of these cases.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView iconoSalir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            iconoSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            button_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any running timer stop on its next tick and keeps onStop
                    // from scheduling a resume after this activity finishes.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno16.class);
                    startActivity(intent);
                }
            });
            button_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //banner
    private void setUpBottomBanner(){
        // Request for Ads
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest1);
        // Both callbacks are empty, so ad events have no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user has finished interacting with an ad and is returning to the app
            }
            @Override
            public void onAdLoaded() {

            }
        });
    }
    //onResume
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate; the null check guards against findViewById having
        // found no view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //onPause

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view along with the activity; the countdown itself is handled in
            // onStop.
            mBottomBanner.pause();
        }

    }
    //onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();


        if (mBottomBanner != null) {
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
