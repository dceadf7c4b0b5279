/*
 * Runs one timed exercise screen: it shows the exercise title, a looping gif read from the app
 * assets and a 20-second countdown with a progress bar and seconds text, then opens P3 when the
 * count ends. The pause, continue, previous (P2) and next (P3) controls, the info and share
 * buttons and the close dialog work through the shared isPaused and isCanceled flags. Once a flag
 * is set, the running timer cancels itself on its next tick, and timeRemaining keeps the last
 * ticked value so that continuing can build a new timer from it. Spoken cues follow the "voz"
 * setting and the whistle follows "pito". A banner ad loads only when no subscription flag is set,
 * and the lifecycle callbacks stop the count while the screen is hidden and resume it when it
 * returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.Clase6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.DialogInfoClases6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Hidden for subscribers; otherwise it is loaded in setUpBottomBanner and driven by onResume,
     * onPause and onDestroy.
     */
    private AdView mBottomBanner;
    /**
     * Passed to the AdRequest builder as its test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that interrupts the count; the timer's onTick reads it and cancels
     * itself, so handlers never cancel the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting; only the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick, and the start value of the timer the
     * continue button builds; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continue is pressed; the previous instance is cancelled first.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the count was running, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Length of the count in seconds; also scales the progress divisor in onTick.
     */
    private int duration;
    /**
     * Default preferences holding "voz" and "pito", separate from the PREF_FILE store used for
     * subscription flags.
     */
    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag is treated as unsubscribed and
     * shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        // commit() writes synchronously; its success result is discarded here.
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the gif and sets isPaused, so the running timer cancels on its next tick;
                // the count resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno4 alert = new DialogInfoClases6Nivel3Entreno4(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole gif asset is read into memory and handed to the view as bytes.
        byte[] bytes = null;
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the gif asset the exercise simply shows no animation
        }

        // Final copies let the anonymous click listener below capture the exercise details it
        // passes to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent activity = new Intent(M2.this, DetailActCls.class);
                activity.putExtra("titulo", titulo);
                activity.putExtra("desc",desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);
            }
        });

        // Every listener and onCountdownFinish read this, so it must be assigned before any click
        // or tick can happen.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 20 seconds, which makes the first timer's start value 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three flags being true hides the banner and skips the ad request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old timer has already cancelled itself on a paused tick, so a fresh one is
                // built from timeRemaining after both flags are cleared; otherwise the new timer
                // would cancel on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling first keeps two timers from ticking together, for example when
                // continue is pressed while the count is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer: remaining milliseconds over
                            // duration*10 gives 100 at the start and 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick is how a pause takes effect;
                            // timeRemaining keeps the value from the previous tick.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues play only when "voz" is true, which is also the default when the
                // setting was never stored.
                if (sharedPref.getBoolean("voz",true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView pausa = (ImageView)this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                // Only the flag stops the count; the timer sees it on its next tick and cancels
                // itself.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer on its next tick. The current exercise name is
                // announced, then P2 opens with no transition animation and this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String message = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue(message + exerciseName);
                }
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left control, but it announces the next exercise name and opens P3,
                // the same screen a finished count opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String message = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioNext;
                    ttsManager.initQueue(message + exerciseName);
                }
                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so the count stays
                // paused until the continue button is pressed.
                DialogCerrarRutina alert = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The progress bar and timer text must be found before the timer below starts, because its
        // ticks write to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created here rather than in a field initializer because init needs this activity; the
        // listeners and onCountdownFinish use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long initialTime = TimeUnit.SECONDS.toMillis(duration);

        // First run starts at 20000 ms. On a tick at 15999 ms the text shows "15" (integer
        // division) and progress is 15999 / 200 = 79; at 10000 ms it is 50.
        countDownTimer = new CountDownTimer(initialTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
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
        // Runs on every start, so the gif also restarts after a user pause while the count itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated click reuses the continue logic, rebuilding the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is remembered; a count the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Overrides back without calling super, so the activity stays open and the dialog decides
        // whether to leave.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Zeroes the bar, because the last tick before finishing may have left it above 0.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)){
            // The whistle plays only when "pito" is true or was never stored.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String message = getResources().getString(R.string.pausa);
            String exerciseName = ejercicioNext;
            ttsManager.initQueue(message + exerciseName);
        }
        Intent intent = new Intent(this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds the request with DEVICE_ID as a test device; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // Forwards the lifecycle to the AdView so the banner pauses while hidden and releases its
        // resources on destroy.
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

    //Dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Building the dialog also shows it, so the callers only construct it and keep no
         * reference.
         */
        private DialogCerrarRutina(final Context context){
            final Dialog alertdialog = new Dialog(context);
            alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertdialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show around the dialog.
            alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertdialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) alertdialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) alertdialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) alertdialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertdialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets isCanceled, closes this task's activities with finishAffinity, then
                    // opens Clase6Nivel3Entreno4 as a fresh screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertdialog.dismiss();
                }
            });
            alertdialog.show();
        }

    }

}
