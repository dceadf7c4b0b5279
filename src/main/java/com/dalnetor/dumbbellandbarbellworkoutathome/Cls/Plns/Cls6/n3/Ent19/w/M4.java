/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds on a progress bar and a text label, and then moves on
 * to P5. A CountDownTimer started in onCreate drives the countdown. The pause, info, share and
 * close actions set isPaused so the next tick cancels that timer, and the continue button builds a
 * new timer from timeRemaining. The left and right arrows set isCanceled, speak a cue and replace
 * this screen with P4 or P5. Spoken and whistle cues follow flags in the default preferences,
 * while subscription flags in a separate preference file decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags, kept apart from the
     * default preferences that hold the voice and whistle toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Opens PREF_FILE in private mode (0) through the application context, so every call reads the
     * same file whatever activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A subscription id that was never saved reads as false, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subId){
        return getPreferenceObject().getBoolean(subId, false);
    }
    /**
     * Uses commit, so the flag is written before the method returns.
     */
    public void saveSubscribeItemValueToPref(String subId, boolean value){
        getPreferenceEditObject().putBoolean(subId, value).commit();
    }

    /**
     * Text, asset name and id for the current exercise, plus the name of the next one, filled in
     * onCreate and read by the click handlers and onCountdownFinish.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Exercise length in whole seconds, used both to build the first timer and to scale the
     * progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick: while either flag is true the running timer cancels itself instead of
     * updating the display. isPaused is cleared by continue, and isCanceled is set when the screen
     * is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) toggles, each read
     * with a default of true.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and pauses the countdown; the user
                // resumes it with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno19 p = new DialogInfoClases6Nivel3Entreno19(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because the view takes its frames as a byte array;
        // if the asset cannot be read, the view is left without frames and the rest of onCreate
        // still runs.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can pass the exercise details to
        // DetailActCls as extras.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                M4.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length is fixed at 35 seconds, parsed from text into duration.
        String userTime = "35";
        duration = Integer.parseInt(userTime);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set the banner is hidden and no ad is requested; the biyearly
        // and yearly checks sit inside that branch, so without the monthly flag the ad is loaded.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the GIF and clears both flags before building a new timer, so the new
                // timer's ticks are not cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer first so two timers never drive the same progress bar
                // and label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, the value stored by the last tick before the pause,
                // so the countdown picks up where the display stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Same scaling as the first timer: milliseconds divided by duration*10
                            // gives 0..100.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The announcement only plays when the "voz" preference is on, which it is by
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String stillTime = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stillTime);
                }
            }
         });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer is cancelled on its next tick, at most 100 ms
                // later, and timeRemaining keeps the last displayed value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String stillTime = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stillTime);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and cannot call
                // onCountdownFinish after this screen has started P4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String stillTime = getResources().getString(R.string.pausa);
                    String stillTime2 = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name.
                    ttsManager.initQueue(stillTime + stillTime2);
                }

                Intent intent = new Intent(M4.this, P4.class);
                M4.this.startActivity(intent);
                // Passing 0, 0 switches screens with no animation, and finish removes this screen
                // from the back stack.
                M4.this.overridePendingTransition(0, 0);
                M4.this.finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the left arrow, but the cue names the next exercise and the screen moves
                // to P5, the same target as when the countdown ends.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pause + ejercicio);

                }

                Intent intent = new Intent(M4.this, P5.class);
                M4.this.startActivity(intent);
                M4.this.overridePendingTransition(0, 0);
                M4.this.finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the close dialog at once; the countdown is
                // paused behind it.
                DialogCerrarRutina p = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Pauses the exercise before handing a plain-text store link to the system share
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it empties from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created here, before onCreate returns, so any click handler that speaks already finds
        // ttsManager set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration is in seconds, so 35 gives 35000 ms; the timer ticks every 100 ms.
        long durationMs = duration * 1000;
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // The label shows whole seconds by integer division, so 34950 ms shows 34.
                    textView.setText(String.valueOf(l / 1000));
                    // share of the exercise time left, 0..100
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Always restarts the GIF; if onStop interrupted a running countdown, clicking continue
     * programmatically rebuilds the timer from timeRemaining.
     */
    @Override protected void onStart() { super.onStart(); gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override protected void onStop() { super.onStop();
        // Only a countdown that is actually running is marked for resuming, so an exercise the
        // user paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); }
    /**
     * Back does not leave directly: it opens the close dialog and pauses the exercise.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina p = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the timer runs out: empties the bar, plays the whistle and the spoken cue
     * according to the "pito" and "voz" toggles, then replaces this screen with P5 without
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String stillTime = getResources().getString(R.string.pausa);
            String stillTime2 = ejercicioNext;
            ttsManager.initQueue(stillTime + stillTime2);
        }
        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows a cancelable, untitled dialog with a transparent background; no
     * reference is kept, and the dialog's buttons decide whether the workout ends.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Closing the dialog or choosing continue only dismisses it; the countdown stays
            // paused until the continue button on the screen is pressed.
            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving sets isCanceled, finishes every activity in this task with
                    // finishAffinity, then opens the workout overview through the application
                    // context.
                    isCanceled = true;
                    M4.this.finishAffinity();
                    Intent intent = new Intent( getApplicationContext(), Clase6Nivel3Entreno19.class );
                    startActivity( intent );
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
        // Builds an ad request that marks the device id in DEVICE_ID as a test device, then loads
        // it into the bottom banner.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(M4.DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
        // The listener's loaded and closed callbacks do nothing.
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
        // mBottomBanner is checked for null in onResume, onPause and onDestroy; the banner's
        // resume, pause and destroy calls follow the activity's lifecycle, including when the ad
        // was never loaded because of a subscription.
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
