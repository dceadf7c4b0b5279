/*
 * Runs one timed step of a workout sequence: a ten-second countdown shown over a looping exercise
 * GIF, after which the screen moves on to M3. onCreate wires the views, loads the GIF from assets,
 * decides whether to load a banner ad, and starts a CountDownTimer whose ticks update a text and a
 * progress bar and record timeRemaining. The buttons and lifecycle callbacks share the isPaused
 * and isCanceled flags: setting either makes the next tick cancel the timer, and the resume button
 * builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to stop a running
 * countdown while the screen is hidden and restart it on return. Whistle and spoken cues depend on
 * the "pito" and "voz" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.C5N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.DialogInfoClases5Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    
    private GifImageView gifImageView;
    /**
     * Exercise data set once in onCreate; ejercicio0Name is spoken by the previous button,
     * ejercicioName by the next button and when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;
    private AdView mBottomBanner;
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An unset key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * isPaused can be cleared again by the resume button; isCanceled is set when the screen is
     * being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, then read and cleared by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, also used as the base for the progress calculation in every
     * tick.
     */
    private int duration;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked and the layout set before any findViewById below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick;
                // closing the info dialog does not restart it, only the continuar button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno4(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array; if it can't
        // be opened or read, the exception is swallowed and the countdown still runs with no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Local copies captured by the anonymous click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout5 = (LinearLayout) findViewById(R.id.info);
        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Exercise data goes to DetailActCls under the keys "titulo", "desc", "gif" and
                // "video"; on return the countdown stays paused until continuar is pressed.
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag decides: true hides the banner, false loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Default preferences hold the sound settings; "pito" and "voz" read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds, so the first timer runs for 10000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised with this activity before any initQueue call made by the timer or buttons.
        ttsManager.init(this);

        // Ticks every 100 ms. Pausing only sets a flag: each tick checks the flags and cancels
        // itself. timeRemaining only changes while running, so it keeps the last value for the
        // resume button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 scales the remaining time to 0..100 for a ten-second
                    // step: 10000 ms gives 100, 4500 ms gives 45; the text shows whole seconds
                    // truncated, so 4500 ms shows "4".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancelling from inside onTick is the only place where a pause or cancel set
                    // by the buttons takes effect.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // On a natural end the whistle and the spoken exercise name are queued, then M3 is
                // started; finishAffinity closes this activity and those below it in the task, so
                // back cannot return here.
                if(sharedPref.getBoolean("pito",true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {

                    String text = ejercicioName;

                    ttsManager.initQueue(text);



                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows the exit dialog and pauses; dismissing the dialog leaves the countdown
                // paused.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers a fixed plain-text message through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttonReiniciar = (ImageView) findViewById(R.id.continuar);
        buttonReiniciar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Because onStart triggers this handler through performClick, returning to the
                // screen also speaks the sn_weiter cue.
                if(sharedPref.getBoolean("voz",true)) {

                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continues from the last recorded tick rather than the full duration. The old
                // timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar continues from the same
                // fraction: timeRemaining of 6300 ms restarts the bar at 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        String text = ejercicioName;

                        if(sharedPref.getBoolean("pito",true)) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }



                        // Repeats the first timer's finish path, so any change to what happens at
                        // the end of the step has to be made in both timers.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Only the flag is set here; timeRemaining keeps the last running tick so
                // continuar resumes from that point.
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {

                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);

                }
            }
        });

        ImageView buttonPreview = (ImageView) findViewById(R.id.left);
        buttonPreview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Both flags are set so the running timer's next tick cancels it after this screen
                // has started M2.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {

                    String text = ejercicio0Name;

                    ttsManager.initQueue(text);

                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Unlike the countdown's end, finish() closes only this activity.
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Skips the rest of the countdown and goes to the same M3 screen the timer would
                // reach, speaking ejercicioName first.
                isPaused = true;
                isCanceled= true;

                if(sharedPref.getBoolean("voz",true)) {

                    String text = ejercicioName;

                    ttsManager.initQueue(text);

                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so then only
        // the GIF restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click reuses continuar's handler to rebuild the timer from
            // timeRemaining, including its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume, so one the user paused stays paused after
        // returning; the timer is cancelled directly because no tick may arrive to check the flag
        // while stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it opens the exit dialog and pauses the
        // countdown like the close button.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its listeners can set isCanceled and call finish on the activity; the
     * constructor builds and shows the dialog, and callers discard the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the close and continue
            // buttons, all of which leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing so any pending tick cancels the timer;
                    // then C5N3E4 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E4.class));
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

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);


        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // Forwards the activity lifecycle to the AdView so the ad pauses, resumes and is released
        // with the screen, even when the banner is hidden.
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
