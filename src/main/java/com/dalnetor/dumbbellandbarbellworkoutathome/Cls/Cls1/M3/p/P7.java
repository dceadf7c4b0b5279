/*
 * Runs one timed exercise screen: it shows a looping GIF from the assets, counts down 40 seconds
 * on a text view and a progress bar, and when the count reaches zero it plays a whistle and speaks
 * a name if those settings allow, then opens M7. Pausing does not stop the timer directly.
 * Handlers set isPaused or isCanceled, and the next tick sees the flag and cancels its own timer.
 * Continuing builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to pause
 * a running count and resume it later. A banner ad is hidden or loaded depending on a stored
 * subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Several handlers share the timer state: isPaused, isCanceled, timeRemaining and resumeOnStart.
 * All of them run on the UI thread through listeners, lifecycle calls and timer callbacks.
 */
public class P7 extends AppCompatActivity {

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True while the count is paused by a button, a dialog or leaving the screen. Only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good. A tick that sees it cancels the timer, so no
     * later onFinish can start M7.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran unpaused. The continue button restarts
     * from this value, because ticks that see a pause flag do not update it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so that onStart resumes it. It stays false
     * when the user had already paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds. It also scales the progress value in onTick.
     */
    private int duration;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. This file is separate from the default preferences read into
     * sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The screen is locked to portrait, so rotation does not recreate the activity and restart the
    // timer.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_clase_ejercicio);
    ejercicio0Name = getResources().getString(R.string.z10);
    ejercicioName = getResources().getString(R.string.z12);
    ejercicioDesc = getResources().getString(R.string.Desc_z12);
    ejercicioGif = "z12.gif";
    ejercicioVideo = "voRLqCVuFsA";
    TextView titulo = findViewById(R.id.titulo);
    titulo.setText(ejercicioName);
    gifImageView = findViewById(R.id.gifImageView);
    try {
        // The whole asset is read into memory for the GIF view. On an IOException the view is left
        // without an image and the rest of the setup still runs.
        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException ignored) {

    }
    ImageView imgOpcion2 = findViewById(R.id.ejer7);
    imgOpcion2.setImageResource(R.drawable.ic_ejercicios);
    // SRC_IN repaints the icon's opaque pixels in the red colour and keeps its shape.
    imgOpcion2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
    ImageView ivIcon = findViewById(R.id.image);
    ivIcon.setImageResource(R.drawable.clases_01);
    // These final copies are what the anonymous info listener captures.
    final String title = ejercicioName;
    final String description = ejercicioDesc;
    final String gifName = ejercicioGif;
    final String videoId = ejercicioVideo;
    LinearLayout info = findViewById(R.id.info);
    info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // Pausing here means the count does not run while the detail screen is open. onStop
            // then sees isPaused already set and does not arrange an automatic resume.
            isPaused = true;
            Intent intent = new Intent(P7.this, DetailActCls.class);
            intent.putExtra("titulo", title);
            intent.putExtra("desc", description);
            intent.putExtra("gif", gifName);
            intent.putExtra("video", videoId);
            startActivity(intent);
        }
    });

    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
    // We will check if user has opted for subscription.

    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
        //hide the ads.
        mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
        }
    } else {
        // If user has not opted for subscription removeAds
        // then show the ads to him.
        setUpBottomBanner();
    }
    TextView text = findViewById(R.id.textPausa);
    text.setText(R.string.preparate);
    // The default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both are read
    // with a default of true, so sound stays on until they are stored as false.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    duration = Integer.parseInt("40");
    progressBar = findViewById(R.id.progressBar);
    // Turning the bar 180 degrees makes it drain from the opposite end as the progress value
    // falls.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);
    ttsManager = new TTSManager();
    ttsManager.init(P7.this);
    // With duration 40 this is 40000 ms, ticking every 100 ms.
    final long millis = duration * 1000;
    countDownTimer = new CountDownTimer(millis, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
                // Integer division truncates, so 39999 ms shows as 39 and the last 999 ms show as
                // 0.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // The progress value runs from 100 down to 0. With duration 40 the divisor is 400,
                // so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progressPercentage);
                timeRemaining = millisUntilFinished;
            } else {
                // This tick does not update timeRemaining. The last unpaused value is kept for the
                // continue button.
                cancel();


            }
        }

        @Override
        public void onFinish() {
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String texto = ejercicioName;
                ttsManager.initQueue(texto);
            }
            progressBar.setProgress(0);
            Intent intent = new Intent(P7.this, M7.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            // finishAffinity closes this activity and every activity below it in the same task, so
            // back from M7 does not return to this exercise.
            finishAffinity();
        }
    };
    countDownTimer.start();



    final ImageView cerrarRutina = findViewById(R.id.buttonClose);
    cerrarRutina.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Constructing the dialog class shows the dialog. The pause that follows keeps the
            // count stopped while it is open.
            new DialogCerrarRutina(P7.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });

    final ImageView compartir = findViewById(R.id.buttonShare);
    compartir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // The count pauses while the share chooser is open and stays paused after it returns,
            // until continue is pressed.
            isPaused = true;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
        }
    });

    final ImageView boton2 = findViewById(R.id.continuar);
    boton2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This button also runs when onStart calls performClick, so resuming after leaving the
            // screen also speaks the continue cue.
            if (sharedPref.getBoolean("voz", true)) {
                String texto = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(texto);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // The old timer is cancelled first so that two timers never tick at once. This also
            // covers a press while the count is already running, which simply restarts from
            // timeRemaining.
            countDownTimer.cancel();

            // The earlier timer is cancelled above, so continuing starts a fresh one for the
            // remaining time, with the same tick handling as the first.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progressPercentage);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }
                @Override
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String texto = ejercicioName;
                        ttsManager.initQueue(texto);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(P7.this, M7.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);
                    finishAffinity();
                }
            };
            countDownTimer.start();
        }
    });

    final ImageView boton1 = findViewById(R.id.pausa);

    boton1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // The timer keeps running until its next tick, at most about 100 ms later, where it
            // sees the flag and cancels itself.
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String texto = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(texto);
            }
        }
    });
    final ImageView boton3 = findViewById(R.id.buttonInfoClases);
    boton3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // As with the other dialog, opening the info dialog leaves the count paused until
            // continue is pressed.
            new DC1ActM3(P7.this);
        }
    });

    final ImageView boton6 = findViewById(R.id.left);
    boton6.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isPaused = true;
            // isCanceled stops the old timer at its next tick, so its onFinish cannot also open a
            // screen after this one. This handler moves to M6 and speaks ejercicio0Name.
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String texto = ejercicio0Name;
                ttsManager.initQueue(texto);
            }
            Intent intent = new Intent(P7.this, M6.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            // Only this activity is finished here, unlike finishAffinity in onFinish.
            finish();
        }
    });

    final ImageView boton7 = findViewById(R.id.right);
    boton7.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isPaused = true;
            // The count is cancelled and M7 opens at once, without waiting for the timer or
            // playing the whistle.
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String texto = ejercicioName;
                ttsManager.initQueue(texto);
            }
            Intent intent = new Intent(P7.this, M7.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }
    });
}

    @Override
    protected void onStart(){
        super.onStart();
        // This runs on every start, including the first, so the GIF animates again after returning
        // even when the count is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The resume goes through the continue button's handler, so it gets the same timer
            // rebuild and voice cue as a real tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resume. A count the user paused stays paused after
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the confirm dialog and pauses the count.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or a tap outside. Like the close
            // buttons, this leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView (R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // isCanceled makes the stopped timer ignore any later tick. The activity then
                    // finishes and C1ActM3 opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C1ActM3.class);
                    startActivity(intent);
                }
            });
            // Dismissing does not resume the count, because isPaused stays true until the screen's
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so loading or closing an ad does not change the
        // screen.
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
        // The banner's pause, resume and destroy follow the activity's lifecycle. The null check
        // covers a layout with no banner view.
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
