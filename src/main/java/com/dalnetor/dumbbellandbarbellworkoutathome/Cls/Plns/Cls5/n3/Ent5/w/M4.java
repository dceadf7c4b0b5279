/*
 * Runs one timed exercise screen: it shows the exercise title, plays an animated GIF loaded from
 * assets and counts 50 seconds down with a CountDownTimer that ticks every 100 ms, updating a
 * seconds label and a progress bar. Button listeners, lifecycle callbacks and timer ticks share
 * the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag, and the next tick
 * that sees it cancels its own timer; resuming builds a new timer from timeRemaining. When the
 * countdown ends it whistles, announces the next exercise by speech and replaces this screen with
 * P5, while the arrows jump to P4 or P5 directly.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity{

    /**
     * Opens the private PREF_FILE store, which is separate from the default preferences read into
     * sharedPref, and returns an editor on it.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref;
        pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject(){
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Reads a stored subscription flag; a key that was never written yields false, so a fresh
     * install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ID){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ID, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String ID,boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ID, value);
        editor.commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value, so both the timer length and
     * the bar derive from this one number.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Each timer tick reads both flags and the running timer cancels itself while either is set;
     * isCanceled marks that the screen is being left, not merely paused.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

// Ejercicio
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick; only
                // the continue button starts it again.
                gifImageView.stopAnimation();
                isPaused =true;

                DialogInfoClases5Nivel3Entreno5 dc = new DialogInfoClases5Nivel3Entreno5(M4.this);
            }
        });
//Ejercicios
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // The GIF is read fully from the assets folder into a byte array and handed to the view,
        // which animates it from memory.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // These final locals capture the exercise texts as they are now, so the anonymous listener
        // below can put them into the detail Intent later.
        final String tituloTransición = ejercicioName; final String descTransición = ejercicioDesc;final String gifTransición =ejercicioGif;final String videoTransición =ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent=new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", tituloTransición);
                intent.putExtra("desc", descTransición);
                intent.putExtra("gif", gifTransición);
                intent.putExtra("video", videoTransición);
                startActivity(intent);
            }
        });

        // The voice ("voz") and whistle ("pito") switches come from the app's default preferences,
        // and both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, which gives a first timer of 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");
//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A stored monthly flag hides the banner; without it the ad is requested and shown.
        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)) {
            // item has been subscribed
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)) {
                // item has been subscribed
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId)) {
                    // item has been subscribed
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value recorded by a tick. A paused timer has already
                // cancelled itself, because a tick that sees isPaused or isCanceled calls
                // cancel(); one still running is cancelled here first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same 100 ms tick as the first timer, so the label and bar advance at
                // the same rate after a resume.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue plays only when "voz" is true or unset; ttsManager is created at
                // the end of onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initQueue);
                }
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initQueue);
                }
                // Only the flag changes here, so the timer stops at its next tick, within about
                // 100 ms.
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // reaching onFinish and opening P5 after the user has already left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(initQueue);
                }
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Passing zero for both animations turns off the window transition, so steps swap
                // instantly.
                M4.this.overridePendingTransition(0, 0);
                M4.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String initQueue = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(initQueue);
                }
                // Skipping forward opens the same next screen that a finished countdown opens.
                Intent intent = new Intent(M4.this,P5.class);
                startActivity(intent);
                M4.this.overridePendingTransition(0, 0);
                M4.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ALERT DIALOGUE
                DialogCerrarRutina dr = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
                return;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so the falling progress value drains it
        // from the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts, so onCountdownFinish and the voice buttons find
        // it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first timer is started at the end of onCreate once the views and speech are ready;
        // the continue button replaces it with one built from timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 49999 ms shows as 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 500, so 50000 ms left gives 100, 25000 gives
                    // 50 and 400 gives 0, and the bar falls from 100 to 0.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);
                    // Saved only on unpaused ticks, so a resume picks up where the display
                    // stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a restart after onStop resumes from timeRemaining
            // just as a user resume would, spoken cue included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and flagged for restart; one the
        // user paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not leave the screen directly; it pauses the countdown
        // and shows the close dialog instead.
        DialogCerrarRutina dr = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }
    /**
     * An inner class, so its buttons can set isCanceled and start activities from this one. Its
     * constructor builds and shows the dialog, and no reference is kept afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like the close icon and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonK = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any timer still ticking cancel itself. finishAffinity then
                    // closes this activity and those below it in the task that share its affinity,
                    // before C5N3E5 is opened.
                    isCanceled = true;
                    M4.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E5.class));

                }
            });

            dialogButtonK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }

    /**
     * Called from either timer's onFinish. It sets the bar to 0 whatever value the last tick left.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String initQueue = getResources().getString(R.string.pausa) +ejercicioNext;
            ttsManager.initQueue(initQueue);
        }
        // Same exit as the forward arrow: P5 opens without animation and this activity finishes.
        startActivity(new Intent(this, P5.class));
        overridePendingTransition(0, 0);
        finish();
    }
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ads SDK before the banner
        // loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID )
                .build();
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
        // Forwarding these lifecycle calls lets the ad view pause its work while the activity is
        // in the background, resume it here and release it in onDestroy.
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
