/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise name and a looping
 * animation from the app assets, then counts down 40 seconds on a text label and a progress bar.
 * When the countdown ends, or the right arrow is pressed, it moves on to M15; the left arrow goes
 * back to M14. Pause, resume, the info and detail screens, sharing and the close dialog all
 * coordinate through the shared isPaused, isCanceled and timeRemaining fields, which running
 * timers check on every tick. A bottom ad banner is shown unless a subscription flag is stored in
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    /**
     * ejercicioName is both the title here and the phrase spoken when moving forward, while
     * ejercicio0Name is spoken when stepping back to M14.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Running timers never stop on their own; each tick checks these flags and cancels its own
     * timer when either is set, so setting isPaused halts the countdown within about 100 ms.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that ran, and is the start value for the timer
     * built on resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart restarts it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 opens the file as private to the app; this file holds the subscription flags and
        // is separate from the default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName)
    {
        // An item that was never saved reads as false, so the banner is shown until a flag is
        // stored as true.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value)
    {
        // commit writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused freezes the countdown while the info
                // dialog is open; it only restarts through the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno18(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        TextView exercise = findViewById(R.id.titulo);
        exercise.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; if it cannot be opened, the screen carries
            // on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView i14 = findViewById(R.id.ejer15);
        i14.setImageResource(R.drawable.ic_ejercicios);
        i14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView i = findViewById(R.id.image);
        i.setImageResource(R.drawable.clases_06);

        // Local copies captured by the click listener below, which is created here and runs after
        // onCreate returns.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout description = findViewById(R.id.info);
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before the detail screen opens; since isPaused is already
                // true when this screen stops, onStop does not arrange an automatic resume.
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // GET AD BANNER VIEW FROM THE LAYOUT
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // CHECK PURCHASE STATE AND HIDE / SHOW ADS ACCORDINGLY
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Having any one of the three subscriptions is enough to hide the banner, and then no
            // ad request is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the user's sound settings: "pito" for the whistle and "voz"
        // for spoken cues, both treated as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durations = "40";

        // Duration is in seconds, so the timer below runs 40 * 1000 = 40000 ms with a tick every
        // 100 ms.
        duration = Integer.parseInt(durations);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                if(isPaused || isCanceled) {
                    cancel();

                } else {
                    // Whole seconds are truncated, so 39950 ms shows as 39 and the last second
                    // shows as 0.
                    textView.setText(String.valueOf(l / 1000));
                    // Converts the time left into a percentage of the full duration: l / (40 * 10)
                    // = l / 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name of the next exercise are started before this
                // screen is closed.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so going back from M15 does not return into this finished
                // exercise.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog also pauses the countdown; choosing to continue in the dialog
                // only dismisses it, so the user must press resume afterwards.
                new DialogCerrarRutina(P15.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The countdown stays paused while the share chooser is shown.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // This branch also runs when onStart triggers the button after the app returns
                    // from the background, so the resume phrase is spoken then too.
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer for the remaining time. The paused one is cancelled first, so it
                // cannot fire.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time, so the bar picks up at the same
                // percentage: with 20000 ms left the first tick sets progress to about 50. Both
                // the countdown rules and the finish behaviour repeat those of the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick,
                // cancels itself and leaves timeRemaining at its last value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes any running timer cancel itself, so
                // it cannot finish later and open M15 after the user has already left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Unlike the finish of the countdown, only this activity is closed here.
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
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate has already started
        // the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the resume tap so that the same code builds a new timer from
            // timeRemaining; resumeOnStart is cleared first so that it runs only once per stop.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is recorded for automatic resume; one that was
        // paused or cancelled by the user stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here instead of waiting for the next tick, so no tick or finish runs while
            // the activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the same confirmation dialog as the
        // close button and pauses the countdown.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is all the callers
     * need to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or an outside tap, which behaves
            // like the close icon and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step as cancelled so no timer can finish and open the next
                    // exercise after this screen has closed.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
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

    /**
     * AD HANDLING
     */
    private void setUpBottomBanner() {

        // Requests from the device with DEVICE_ID are marked as test requests by the ads library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

    // resume the respected ad when activity is resumed
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up in every case, so it is not null here even when it was
        // hidden for subscribers; the checks guard against a missing view in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // pause the respected ad when activity is paused
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // destroy the respected ad when activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Device identifier passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
