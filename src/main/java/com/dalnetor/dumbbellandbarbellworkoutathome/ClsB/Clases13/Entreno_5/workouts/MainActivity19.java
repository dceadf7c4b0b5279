/*
 * Runs one timed exercise step of a workout: it shows the exercise title and animated GIF, counts
 * down 35 seconds on a number display and a progress bar, and then moves on to the next pause
 * screen. Every CountDownTimer built here reads two shared flags, isPaused and isCanceled, and
 * cancels itself on its next tick once either is set. The continue button builds a fresh timer
 * from the last recorded timeRemaining. onStop and onStart use resumeOnStart to halt and restart a
 * running countdown while the screen is hidden. Voice prompts and a whistle depend on default
 * SharedPreferences flags, and a bottom ad banner appears unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that halts the exercise; a running timer checks it on each tick and
     * cancels itself, so it must be cleared before a new timer starts.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen for another; together with isPaused it also keeps onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last uncancelled tick; continuar builds its new timer from this
     * value, so a pause loses at most about one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once and resets
     * it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    // Subscription
    private AdView mBottomBanner;
    /**
     * The subscription flags live in this named file, apart from the default preferences that hold
     * the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // iniciar pause
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    //subcribe add
    private SharedPreferences getPreferenceObject() {
        // Mode 0 makes the file private to the app; the editor below opens the same file, so reads
        // and writes match.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a subscription id that was never saved counts as not
        // subscribed.
        return pref.getBoolean(subscribeId, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeId, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId, status);
        // commit writes synchronously, so a read made right after sees the new value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // iniciar pause
        ejercicioName = getResources().getString(R.string.man_m8_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_16);
        ejercicioGif = "man_m8_16.gif";
        ejercicioVideo = "gAW1o9027cI";
        ejercicioNext = getResources().getString(R.string.man_m8_8);

        // cargar titulo
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_05);

        TextView mText = findViewById(R.id.titulo);
        mText.setText(ejercicioName);

        // cargar gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully from assets into memory; on IOException the view is left without
        // animation and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // cargar detail activity
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // pestaña ejercicio
        ImageView imageView = findViewById(R.id.ejer19);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here halts the countdown while the detail screen is open; onStop then
                // sees isPaused set and schedules no resume, so the timer stays stopped until
                // continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // time count down
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration, in seconds
        String durationString = "35";
        // Gives 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt(durationString);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity19.this);
            }
        });



        // Subscription
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three read false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old instance keeps two timers from updating the views and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows 34.
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // "voz" defaults to true, so prompts are spoken unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });
        // pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer cancels itself on its next tick, within
                // about 100 ms, and timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });
        // saltar ejercicio izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume.
                // This control goes back to Pause_19 and announces the current exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String rds = ejercicioName;
                    ttsManager.initQueue(str + rds);
                }
                Intent mainIntent = new Intent(MainActivity19.this, Pause_19.class);
                MainActivity19.this.startActivity(mainIntent);
                // Zero transition animations make the switch instant; finish removes this screen
                // from the back stack.
                MainActivity19.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        // saltar ejercicio derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward goes to Pause_20 and announces the next exercise, the same as
                // when the countdown ends normally.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String rds = ejercicioNext;
                    ttsManager.initQueue(str + rds);
                }
                Intent mainIntent = new Intent(MainActivity19.this, Pause_20.class);
                MainActivity19.this.startActivity(mainIntent);
                MainActivity19.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar dialog
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isPaused is set, closing the dialog without leaving keeps the countdown
                // stopped until continuar is tapped.
                new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text message through the system chooser; the pause flag keeps the
                // countdown stopped while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Setup progress bar
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill is drawn from the opposite side.
        progressBar.setRotation(180);

        // display timer
        textView = findViewById(R.id.timer);

        // inciar voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        // The first run uses a 100 ms tick interval and the same tick and finish logic as the
        // timer rebuilt by continuar.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continuar path: it clears the flags, builds a timer from
            // timeRemaining and speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a user pause stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // super is not called, so Back never closes the screen directly; leaving goes through the
        // dialog's exit button.
        new DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; the instance itself holds no state.
     * setCancelable(true) lets Back or an outside tap dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish, so onStop will not mark the countdown for
                    // resume.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));
                    dialog.dismiss();
                    finish();
                }
            });
            // Continuing only closes the dialog; the exercise stays paused until continuar is
            // tapped.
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
     * Called only from a timer's onFinish; a timer cancelled by the flags never gets here.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value, so the bar is set to 0 explicitly.
        progressBar.setProgress(0);
        // pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // voz
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String rds = ejercicioNext;
            ttsManager.initQueue(str + rds);
        }

        // siguiente pause
        Intent mainIntent = new Intent(MainActivity19.this, Pause_20.class);
        MainActivity19.this.startActivity(mainIntent);
        MainActivity19.this.overridePendingTransition(0,0);
        finish();
    }

    /**
     * The request is tagged with the test device id before loading; both listener callbacks are
     * left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the AdView to respond to ad loading events.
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
        // The banner is paused and resumed with the activity; the null checks cover a layout
        // without the banner view.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            // Destroying the banner with the activity releases its resources.
            mBottomBanner.destroy();
        }
    }
}
