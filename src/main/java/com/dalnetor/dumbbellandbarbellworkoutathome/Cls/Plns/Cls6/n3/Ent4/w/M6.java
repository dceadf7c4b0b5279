/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise name and a GIF, counts
 * down 20 seconds with a number and a progress bar, and then opens P7; the left arrow opens P6
 * instead. Pausing only sets flags that the running timer checks on each 100 ms tick, and resuming
 * replaces that timer with a new one started from the last recorded remaining time. Voice cues and
 * the whistle follow the "voz" and "pito" entries of the default preferences, and a banner ad
 * loads only when the subscription flag in PREF_FILE is false. onStop and onStart pause and resume
 * a running countdown while the screen is hidden.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Stays null until late in onCreate, after all click listeners are attached; every spoken cue
     * goes through its initQueue.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    /**
     * isPaused and isCanceled are read by every timer tick, and either one makes the tick cancel
     * its own timer. isPaused also tells onStop whether the countdown was still running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the continue button starts its new timer
     * from this value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stopped a running countdown, so onStart resumes that countdown
     * and leaves a user-paused one paused.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    /**
     * Default app preferences holding the "voz" and "pito" switches; these are separate from the
     * PREF_FILE store used for subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private AdView mBottomBanner;

    /**
     * Name of the private preference file whose boolean keys record subscription state.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Before the info dialog is built, the GIF and the countdown are paused; nothing resumes
        // them afterwards, so the user has to press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno4 dialog = new DialogInfoClases6Nivel3Entreno4(M6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z52);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifByteArray;
        try {
            // Reads the whole GIF asset into memory. If it cannot be read, the exception is
            // swallowed and setup goes on with no animation.
            gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies fix the values handed to the detail screen at the moment the listener is
        // created.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView m4 = (ImageView) findViewById(R.id.ejer6);
        m4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout l4 = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the name, description, GIF file and video identifier as
        // extras. The countdown is paused first so it does not run on while this screen is hidden.
        l4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds. It sets the first timer's 20000 ms and also the progress divisor
        // duration * 10 = 200.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly key is true, whatever the other two keys hold.
        // An ad is requested only when the monthly key is false.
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

        ImageView countinue = (ImageView) findViewById(R.id.continuar);
        countinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming cancels the paused timer and starts a new one from the last saved
                // remaining time.
                long remainingTimeInMillis = timeRemaining;
                // Cancels the timer left from before, so that at most one timer writes to the
                // text, the bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTimeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the remaining share as a percentage: with duration 20, 20000
                            // ms gives 100, 10000 ms gives 50 and 150 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so cues are spoken unless the user turned them off.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    String text = sn_weiter;
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing does not cancel the timer directly; the next tick sees isPaused and
                // cancels itself, and timeRemaining keeps the last value.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    String text = sn_pause;
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ImageView backK = (ImageView) findViewById(R.id.left);
        backK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the still-running timer stop at its next tick instead
                // of firing onFinish after this screen has closed.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    String text = pausa + ejer;
                    ttsManager.initQueue(text);
                }

                // Moves to the previous step without an animation and finishes this one, so the
                // back stack does not grow with each step.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextK = (ImageView) findViewById(R.id.right);
        nextK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    String text = pausa + ejer;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the confirm-exit dialog and pauses the countdown, as onBackPressed does.
                M6.DialogCerrarRutina dialog = new M6.DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Sends a fixed plain-text message through the system share chooser, with the
                // countdown paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds gives 20000 ms, ticking every 100 ms.
        long miliUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(miliUntilFinished, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the resume timer: stop when paused or leaving, otherwise
                // update the readout, the bar and timeRemaining.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Full time gives 100; for example 5000 ms left gives 5000 / 200 = 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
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

        // The GIF restarts each time the activity becomes visible. The countdown restarts only
        // when onStop stopped it, by clicking the continue button in code.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped here and marked for resume; if it
        // was already paused or cancelled, it stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back key does not leave directly. It pauses and asks for confirmation.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero: it empties the bar, plays the whistle and announces the next
     * exercise if those are enabled, then replaces this screen with P7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle sounds unless it was turned off.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            String text = pausa + ejer;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Builds the banner request with DEVICE_ID registered as a test device.
        AdRequest adRequest3 = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest3);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Identifier passed to addTestDevice when building the banner request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume() {
        super.onResume();

        // Passes lifecycle events on to the banner. The null check covers the case where the view
        // was not found.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the confirm-exit dialog from its constructor, so callers only need to
     * create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes it like "No"; the countdown stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonYes = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNo = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the step as cancelled so any live timer stops, then closes every
                    // activity in this task and opens Clase6Nivel3Entreno4 from the application
                    // context.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno4.class));
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the caller already set isPaused, so the countdown
                    // stays stopped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
