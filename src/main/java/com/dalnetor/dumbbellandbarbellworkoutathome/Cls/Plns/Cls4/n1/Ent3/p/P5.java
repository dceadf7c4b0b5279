/*
 * Runs a ten-second countdown screen for one exercise in a workout sequence: it shows the exercise
 * name, a looping GIF read from assets and a draining progress bar, then starts M5 when the count
 * reaches zero. The shared state is the isPaused and isCanceled flags. The buttons, the dialogs
 * and onStop set them, and the timer's onTick calls cancel() on its next tick once either is true,
 * leaving timeRemaining at the last value it recorded. The continue button builds a new timer from
 * timeRemaining, and onStart clicks it after an onStop that interrupted a running count. Left and
 * right skip to M4 or M5, the close dialog leaves for C4N1E3, and a bottom ad loads only when no
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.C4N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.DialogInfoClases4Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity
{
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also appears in the divisor that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, detail, close and back actions and by onStop, and cleared
     * only by the continue button; once true, the next onTick stops the timer, so a pause takes
     * effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit button in the close dialog; with either
     * flag true, onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a live tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed by onStart so the count
     * continues after the screen comes back.
     */
    private boolean resumeOnStart = false;
private AdView mBottomBanner;
    /**
     * Registered as a test device on every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Spoken when the left button goes back to M4, while ejercicioName is spoken when moving on to
     * M5 by timeout or the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    private GifImageView gifImageView;
    /**
     * File that holds the subscription flags; the whistle and voice settings are read from the
     * default shared preferences instead, so the two stores are separate.
     */
    public static final String PREF_FILE ="MyPrfDB";
    /**
     * Get our preferences as a Shared Preference
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and using the application context gives the same file
        // whatever activity asks.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * get a reference to our preference bundle in edit mode
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // Each call opens a new editor; saveSubscribeItemValueToPref writes through it with
        // commit(), which writes synchronously and ignores the returned success flag.
        return pref.edit();
    }

    /**
     * get the stored value for an item, false if not set
     */
    public boolean getSubscribeItemValueFromPref(String itemSku) {

        //check in sharedpreferences to see if the key exists
        return getPreferenceObject().getBoolean(itemSku, false);

    }

    /**
     * saves the status of an item we are tracking
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {

        //get access to shared user preferences and set key/value pair
        getPreferenceEditObject().putBoolean(item, value).commit();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Dialog Informacion
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown, and it stays paused until the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno3 dialog = new DialogInfoClases4Nivel1Entreno3(P5.this);

            }
        });
        //Dialog Informacion

        ejercicio0Name=getResources().getString(R.string.z01);
        ejercicioName=getResources().getString(R.string.z38);
        ejercicioDesc=getResources().getString(R.string.Desc_z38);
        // Asset file name, used both to load the GIF below and as the "gif" extra for the detail
        // screen; ejercicioVideo is passed as the "video" extra.
        ejercicioGif="z38.gif";
        ejercicioVideo="8XToAM3I8YE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try
        {
            inputStream = getAssets().open(ejercicioGif);
            // Reads the whole asset into memory for the GIF view; if opening or reading fails, the
            // IOException is swallowed, the view gets no bytes and the rest of the screen still
            // builds.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer5);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // Local final copies captured by the detail click listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen opens with the countdown already paused, so when this activity
                // stops, onStop sees isPaused and does not arm resumeOnStart; on return, the user
                // must press continue.
                Intent intent2 = new Intent(P5.this, DetailActCls.class);
                intent2.putExtra("titulo", title);
                intent2.putExtra("desc", desc);
                intent2.putExtra("gif", gif);
                intent2.putExtra("video", video);
                startActivity(intent2);

            }
        });

        // Bottom Banner Call
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the three subscription keys is true, and the nested
        // checks only hide it again; setUpBottomBanner runs only when none is stored.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            //this is monthly subscription
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //this is bi_yearley subscription
            mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //this is yearley subscription
              mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textView = (TextView) findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);
        // The keys "pito" (whistle) and "voz" (voice) are read from here and default to true when
        // never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 10 seconds, which is 10000 ms, counted in 100 ms ticks.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a turn makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int timeInSeconds = duration;
        int millis = timeInSeconds * 1000;
        countDownTimer = new CountDownTimer(millis, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Each tick either updates the display or, once paused or canceled, asks the timer
                // to stop.
                if (!isPaused && !isCanceled)
                {
                    // Integer division truncates, so 9950 ms left shows "9".
                    P5.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100, 6300 ms gives 63
                    // and 0 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the value from the last
                    // live tick.
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // Plays the whistle and speaks the exercise name before moving on, each gated by
                // its own setting.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back does not return to the countdown.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog also pauses the countdown; the dialog lets the user
                // exit or carry on.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView imageView2 = (ImageView) findViewById(R.id.continuar);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true))
                {
                    // Speaks the resume phrase if voice is enabled.
                    String reanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reanudar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart the timer with the remaining duration
                long remainingTime = timeRemaining;
                // The old timer is cancelled before being replaced so only one timer updates the
                // shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time: paused at 6300 ms, the new timer runs 6300 ms and
                // its first tick shows "6" and progress near 63.
                countDownTimer = new CountDownTimer(remainingTime, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            P5.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Pause stops the GIF and sets isPaused; the timer stops itself on its next tick, and the
        // "voz" setting decides whether the pause phrase is spoken.
        final ImageView button1 = (ImageView) findViewById(R.id.pausa);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the old timer stops and onStop does not arm a resume;
                // finish() closes only this activity, unlike the timeout path.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonAdelantar = (ImageView) findViewById(R.id.right);
        buttonAdelantar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead behaves like the timeout path (it speaks the exercise name and
                // starts M5), but without the whistle and with finish() instead of
                // finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs at first launch, when resumeOnStart is false, so it only restarts the GIF;
        // after a manual pause the GIF animates while the count stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, including the spoken resume phrase and the
            // rebuild from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a count already paused or
        // canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses the countdown instead of leaving the screen.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Building an instance shows the dialog; callers keep the reference only for that effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be dismissed with back or by tapping outside, which
            // leaves the countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina );
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // if exit button is clicked, leave the routine and go back to the class screen
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so that onStop does not arm a resume for
                    // an activity that is closing.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N1E3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue here only dismisses the dialog; the countdown stays paused until
                    // the screen's own continue button is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a banner request that marks DEVICE_ID as a test device.
        AdRequest adBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBannerRequest);
        // The listener callbacks are empty, so loading and closing the ad change nothing on this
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

    // AdView.resume(); when activity resuming
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the null check covers a layout in which
        // findViewById found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //AdView.pause(); when activity pausing
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //AdView.destroy(); when activity destroying
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
