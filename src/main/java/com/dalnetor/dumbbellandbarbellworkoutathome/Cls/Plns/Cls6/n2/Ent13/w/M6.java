/*
 * Runs one timed exercise screen: it shows the exercise title and an asset GIF, then counts down
 * 20 seconds on a text counter and a progress bar, and when time runs out it plays a whistle,
 * speaks, and opens P7. The flags isPaused and isCanceled are shared between the button handlers,
 * the lifecycle callbacks and each countdown's tick, and timeRemaining carries the time left from
 * a stopped timer to the next one that continue builds. Left and right jump to P6 or P7 and finish
 * this screen; close and back offer a dialog for leaving the routine. A bottom banner ad loads
 * only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.Clase6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.DialogInfoClases6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Length of the exercise in seconds, parsed from the constant "20" in onCreate; it sets the
     * total countdown (times 1000 ms) and scales the progress bar (times 10).
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause prompt whenever the screen moves forward, from the right button or
     * when the timer ends.
     */
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Ticks read these flags instead of being cancelled from outside, so setting either one stops
     * a running countdown at its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts a new countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so a following read sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; stopping the GIF and setting isPaused here makes
                // the running countdown cancel itself on its next tick.
                DialogInfoClases6Nivel2Entreno13 dialog = new DialogInfoClases6Nivel2Entreno13(M6.this);
            }
        });

        // The same title, description, GIF name and video id also go as extras to the detail
        // screen opened from the info row.
        String title = getResources().getString(R.string.z15);
        ejercicioName = title;
        String description = getResources().getString(R.string.Desc_z15);
        ejercicioDesc = description;
        String gifName = "z15.gif";
        ejercicioGif = gifName;
        String videoId = "SzlE8B9SV6U";
        ejercicioVideo = videoId;
        String animacionSiguiente = getResources().getString(R.string.z15);
        ejercicioNext = animacionSiguiente;

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(title);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully into memory; on an IOException the screen goes on without
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gifName));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageViewInfo = findViewById(R.id.ejer6);
        imageViewInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Default preferences hold "voz" and "pito"; both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // If any of the three subscription keys is true the banner is hidden, and an ad is
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
                else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new countdown resumes from the last recorded remaining time rather than from
                // the full duration.
                long millisUntilFinished = timeRemaining;

                // Cancelling the previous countdown first keeps two timers from ticking and
                // finishing together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / (duration * 10) with integer division: with
                            // duration 20, 20000 ms gives 100, 10000 ms gives 50 and 150 ms gives
                            // 0, so the bar falls from 100 to 0 over the run.
                            int secondsLeft = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secondsLeft);
                            timeRemaining = millisUntilFinished; // Update remaining time
                        } else {
                            // The countdown ends itself here, so pausing never needs a reference
                            // to the timer.
                            cancel(); // Cancel the timer if it is paused or canceled
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is spoken only when voice is on, after the new countdown has
                // already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }
            }
        });

        ImageView pausarButton = findViewById(R.id.pausa);
        pausarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
                isPaused = true;
            }
        });

        ImageView izquierdaButton = findViewById(R.id.left);
        izquierdaButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Setting both flags stops the countdown at its next tick and keeps onStop from
                // arming resumeOnStart while this screen closes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.pausa);
                    String nombre1 = ejercicioName;
                    ttsManager.initQueue(nombre+nombre1);
                }
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // Zero transition animations and finish() leave this screen off the back stack, so
                // the jump looks like an in-place switch.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derechaButton = findViewById(R.id.right);
        derechaButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The same shutdown as the left button, but it speaks the next exercise name and
                // opens P7.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.pausa);
                    String nombre1 = ejercicioNext;
                    ttsManager.initQueue(nombre+nombre1);
                }
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog builds and shows itself in its constructor; the timer is paused
                // through isPaused and is not resumed when the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech helper is created before the first countdown and before any button can fire,
        // since every handler and onCountdownFinish call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 20 this is 20000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 19999 ms shows "19" and the last second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int secondsLeft = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secondsLeft);
                    timeRemaining = millisUntilFinished; // Update remaining time
                } else {
                    cancel(); // Cancel the timer if it is paused or canceled
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * onStart also runs right after onCreate; resumeOnStart is false then, so only the animation
     * restarts.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its handler: it rebuilds the countdown from timeRemaining
            // and speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is marked for resume, so a user pause stays
        // paused after the app is stopped and restarted.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the exercise and asks through the dialog
        // instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog shared by the close button and back; every listener it sets closes over
     * the outer activity's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, and none of the ways to dismiss it clears isPaused, so the
            // user must press continue to resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // isCanceled keeps onStop, which runs as this activity closes, from arming an
                    // automatic resume.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the same task
                    // before Clase6Nivel2Entreno13 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs from either countdown's onFinish; it zeroes the bar, signals the end by whistle and
     * voice according to the settings, and moves forward to P7 the same way the right button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nombre = getResources().getString(R.string.pausa);
            String nombre1 = ejercicioNext;
            ttsManager.initQueue(nombre + nombre1);
        }
        Intent intent = new Intent(this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request names a test device so that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the listener adds no behaviour on load or close.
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
        // The banner view is found in onCreate even when hidden for subscribers, so it gets
        // resume, pause and destroy whenever it is non-null.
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
