/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated GIF from assets and a
 * 40-second countdown with a progress bar and a seconds label, then moves to M7 when time runs
 * out; the arrow buttons jump to M6 or M7 directly. The timer callbacks, the buttons and the
 * lifecycle hooks share the isPaused, isCanceled and timeRemaining fields: any handler that sets
 * isPaused makes the next tick cancel the running timer, and continuar builds a new timer from
 * timeRemaining. onStop sets resumeOnStart so that onStart can replay the continue click.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.DialogInfoClases6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE. The subscription flags live in this named file, which is separate
     * from the default preferences that hold the sound settings.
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
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeValue) {
        return getPreferenceObject().getBoolean(subscribeValue, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemValue, boolean isSubscribe) {
        // commit() writes synchronously, so the flag is stored by the time this returns.
        getPreferenceEditObject().putBoolean(subscribeItemValue, isSubscribe).commit();
    }

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every overlay, pause and navigation handler. Each tick reads it and cancels its own
     * timer instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran while not paused or canceled. It
     * stays 0 until the first such tick, and continuar uses it as the length of the rebuilt timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was actually running, so a pause the user chose is not
     * undone by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds. The progress formula also divides by it, so changing it changes
     * both.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause; the running timer cancels itself on its next tick, and
                // only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno23(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        // Hides ejer11 through ejer15 on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into a byte array because GifImageView takes bytes. If the
            // asset cannot be opened, the exception is swallowed, the view stays empty and the
            // countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer07 = findViewById(R.id.ejer7);
        ejer07.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with colorRojo.
        ejer07.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final locals capture the current values for the anonymous listener below.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P7.this, DetailActCls.class);
                i.putExtra("titulo", titulo0);
                i.putExtra("desc", desc0);
                i.putExtra("gif", gif0);
                i.putExtra("video", video0);
                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether an ad is requested; when that flag is true the
        // banner is hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView countTextView = findViewById(R.id.textPausa);
        countTextView.setText(R.string.preparate);

        // The "pito" and "voz" sound settings are read from the default preferences, not from
        // PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always yields 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must be initialised before any handler calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final int INTERVAL = 100;
        // 40 * 1000 = 40000 ms, computed in int and widened to long.
        long sectionEnd = duration * 1000;
        // Ticks every 100 ms, so a pause takes effect within about one interval.
        countDownTimer = new CountDownTimer(sectionEnd, INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer stops itself here rather than being stopped by the
                // handler, and timeRemaining keeps its last active value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / ( duration * 10));
                    // With duration 40 the divisor is 400, so 30000 ms left gives 75 and 399 ms
                    // left gives 0.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakValueString = ejercicioName;
                    ttsManager.initQueue(speakValueString);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(P7.this, M7.class);
                startActivity(i);
                P7.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from M7 does not return into this sequence.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses the countdown; dismissing it leaves the timer stopped
                // until continuar is pressed.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens also means onStop will not set resumeOnStart,
                // so the countdown stays paused after returning.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String speakValueString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakValueString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer has usually cancelled itself on a paused tick, so the countdown
                // resumes from the last recorded remaining time.
                long sectionEnd = timeRemaining;
                // If continuar is pressed while the timer is running, cancelling the old one
                // prevents two timers from ticking and finishing together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer. Progress still divides by the full duration,
                // so resuming at 12000 ms continues the bar at 30 instead of refilling it.
                countDownTimer = new CountDownTimer(sectionEnd, INTERVAL) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ( duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakValueString = ejercicioName;
                            ttsManager.initQueue(speakValueString);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P7.this, M7.class);
                        startActivity(i);
                        P7.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause; the cancel happens inside the next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakValueString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakValueString);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the ticks and keeps onStop from scheduling a resume while this
                // screen is being finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the previous exercise, matching the jump back to M6.
                    String speakValueString = ejercicio0Name;
                    ttsManager.initQueue(speakValueString);
                }

                Intent i = new Intent(P7.this, M6.class);
                startActivity(i);
                P7.this.overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen is removed from
                // the back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakValueString = ejercicioName;
                    ttsManager.initQueue(speakValueString);
                }

                Intent i = new Intent(P7.this, M7.class);
                startActivity(i);
                P7.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared first so that the replayed click happens only once. The click
        // restarts the timer from timeRemaining and speaks the continue phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Acts only when the countdown is running, so a pause the user chose survives going to the
        // background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once, so no tick or onFinish can start the next screen while this one is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses the countdown
        // instead.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device in the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
            // Releases the ad view together with the activity.
            mBottomBanner.destroy();
        }
    }


    /**
     * Building the object shows the dialog at once and no reference to it is kept. Being an inner
     * class lets its buttons set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog closes on back or an outside tap without resuming the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any further ticks before the screen closes and the class
                    // overview opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));
                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's continuar
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
