/*
 * Runs a 40-second countdown before an exercise screen. It shows the exercise title and an
 * animated GIF from assets, and counts down on a text view and a progress bar. When time runs out
 * it may play a whistle and speak the title, then opens M15. Every handler that interrupts the
 * countdown sets isPaused or isCanceled, and the running timer cancels itself on its next tick.
 * After the first timer built in onCreate, only the continuar handler builds a new one from
 * timeRemaining, and onStop and onStart reuse that path.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state and the widget references; the lifecycle methods and click handlers
 * rely on gifImageView, countDownTimer and sharedPref, which onCreate sets.
 */
public class P15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, set to 40 in onCreate; it is also the divisor base in the
     * progress formula, so the bar stays scaled to the full span.
     */
    private int duration;
    /**
     * Spoken by the left arrow before M14 opens.
     */
    String ejercicio0Name;
    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo are passed to the detail
     * screen; ejercicioName is also spoken when the countdown ends or the right arrow is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Every running timer checks these flags on each 100 ms tick. Setting either one stops that
     * timer within one tick, so a pause never stops it at once.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right arrows and the exit dialog's leave button, and cleared only by
     * continuar; onStop treats it like a pause, so no resume is scheduled.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set; continuar starts its
     * new timer from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only what the
     * activity paused itself and leaves a user pause in place.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Opens PREF_FILE with mode 0 (MODE_PRIVATE); this store holds the subscription flags and is
     * separate from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item never stored reads as false, which leads onCreate to request a banner ad.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        getPreferenceEditObject().putBoolean(itemName,value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon pauses the animation and the countdown before showing the class info
        // dialog; afterwards only continuar restarts the timer.
        final ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory; if it cannot be opened or read, the exception is
        // dropped, the view stays blank and the countdown still runs.
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView image15 = findViewById(R.id.ejer15);
        image15.setImageResource(R.drawable.ic_ejercicios);
        image15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView returnImage = findViewById(R.id.image);
        returnImage.setImageResource(R.drawable.clases_06);

        // These final locals snapshot the field values at this point for the anonymous listener
        // below.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout detailButton = findViewById(R.id.info);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: when it is set the banner is hidden and the nested
        // checks set the same GONE state again; when it is not set an ad is requested whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            // Create an ad request.
            setUpBottomBanner();
        }

        TextView textviw = findViewById(R.id.textPausa);
        textviw.setText(R.string.preparate);

        // Default preferences, read on each use: "pito" gates the whistle and "voz" gates speech,
        // and both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created once and reused by every handler in this activity that speaks.
        ttsManager = new TTSManager();
        ttsManager.init(P15.this);

        // 40 * 1000 = 40000 ms.
        long durationInMillis = duration * 1000;

        // The 100 passed here is the tick interval in ms, and the chained start() begins the
        // countdown at once.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside a tick is how pauses take effect; timeRemaining keeps the
                // previous tick's value, so continuar resumes from there.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // Integer division truncates, so 39999 ms shows 39 and the last second shows
                    // 0.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    // The divisor is duration*10 = 400, which gives the share remaining on a 0 to
                    // 100 scale: 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                // finishAffinity removes this activity together with those below it in the task
                // that share its affinity, unlike the plain finish used by the arrows.
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The close icon acts like the back key: it shows the exit dialog and pauses, and
        // dismissing the dialog leaves the countdown paused.
        final ImageView imageView2 = findViewById(R.id.buttonClose);
        imageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pausing first keeps the timer from running out while the share chooser is open.
        final ImageView imageView4 = findViewById(R.id.buttonShare);
        imageView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView imageView5 = findViewById(R.id.continuar);
        imageView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Besides taps, onStart reaches this handler through performClick to resume after
                // the activity was hidden.
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Clearing the flags would let a still-running old timer keep ticking, so it is
                // cancelled before the new one starts; this also covers tapping continuar while
                // the countdown is running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not from duration, while the progress formula still
                // divides by the full duration: paused at 12300 ms, the new timer shows 12 and the
                // bar 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Repeats the first timer's onFinish, so both need the same change to keep
                    // their outcomes identical.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag, and the timer stops on its next tick; the spoken notice
        // depends only on voz.
        final ImageView imageView3 = findViewById(R.id.pausa);
        imageView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        // Setting isCanceled as well as isPaused keeps onStop from scheduling a resume while M14
        // opens; plain finish leaves the activities below in the task.
        final ImageView imageBefore = findViewById(R.id.left);
        imageBefore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to M15, speaking ejercicioName as the
        // timer's end does, but without the whistle and with finish instead of finishAffinity.
        final ImageView imageNext = findViewById(R.id.right);
        imageNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick goes through the continuar handler, so the resume also speaks its
            // notice when voz is set and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is interrupted; the timer is cancelled here directly
        // rather than waiting for its next tick to see the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; it pauses and shows the
        // exit dialog instead.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Used only for its constructor, which builds and shows the exit dialog; the instance is not
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the back key dismisses the dialog like the cross and continue
            // buttons do, leaving the countdown paused until continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cruzClose= dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cruzClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick and keeps onStop from scheduling
                    // a resume; this activity finishes before Clase6Nivel2Entreno16 is started.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class);
                    startActivity(intent);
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file whose subscription flags onCreate reads.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as an ad test device; the listener is attached after loadAd,
        // and both its callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // The banner comes from findViewById in onCreate, and this null check covers a layout
        // without it; pause, resume and destroy keep the ad view in step with the activity even
        // while it is hidden.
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
