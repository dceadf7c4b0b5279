/*
 * Runs one timed exercise screen. It shows the exercise name and a looping GIF and counts down 40
 * seconds on a progress bar and a seconds label. On finishing it plays a whistle and queues the
 * name on the TTSManager, each depending on the "pito" and "voz" preferences, then opens M10.
 * Pause, resume and the countdown share isPaused, isCanceled and timeRemaining. Pausing sets a
 * flag that the running timer notices on its next tick, and resuming builds a new timer from
 * timeRemaining. onStop and onStart reuse this path. The arrow buttons jump to M9 or M10, close
 * and back open an exit dialog, and subscription flags in "MyPrfDB" decide which ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Interval length in whole seconds, set once in onCreate; both timers also divide by it to
     * turn the remaining milliseconds into a progress value.
     */
    private int duration;//seconds

    /**
     * Reloaded after every close so that the exit dialog has a fresh ad to show.
     */
    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Default shared preferences, read for the "pito" and "voz" toggles; these are separate from
     * the PREF_FILE store that holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Name of the private preferences file that stores subscription flags as booleans keyed by
     * item id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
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
     * An absent key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously and returns only after the file is saved.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, details, share, close, back and arrow actions. The running timer
     * checks it on each tick and cancels itself, so the count stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left for good (arrows, exit dialog); onStop checks it so that it
     * does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so that onStart resumes that count exactly
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when moving back to M9. ejercicioName titles this screen and is
     * spoken on finishing or when moving forward to M10.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait means rotation does not recreate the activity, so the count is not
        // restarted from 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView dialogInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        dialogInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the count but never resumes it; the user must
                // press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases5Nivel3Entreno12 dialogInfoClases5Nivel3Entreno12 = new DialogInfoClases5Nivel3Entreno12(P10.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Must name a file in the assets folder; if it cannot be opened, the catch below leaves
        // the view without animation.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout buttonDetails = (LinearLayout) findViewById(R.id.info);
        buttonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the four values as extras under the keys titulo, desc, gif and video,
                // after pausing the count the same way the info button does.
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Banner ads load only when the monthly flag is false. When the monthly flag is true, the
        // banner is hidden whatever the biyearly and yearly flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //User Not Subscribe to Monthly Plan: show the bottom banner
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string literal, so the value must stay a valid integer or parseInt throws
        // during onCreate.
        String entDur = "40";
        duration = Integer.parseInt(entDur);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised once here and reused by every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(P10.this);

        // Ticks every 100 ms over duration*1000 ms. Example with duration 40: at 30,500 ms left,
        // the label shows 30,500/1000 = 30 and the bar gets 30,500/(40*10) = 76. Progress
        // therefore runs from 100 down to 0 as a percentage of the interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick stops this instance for good. timeRemaining is not
                // updated on that tick, so it keeps the value from the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only when the count reaches zero without being cancelled; both cues default to
            // on when their preference has never been set.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the next screen starts without them behind it.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is created and shown by its constructor, and the count is paused
                // right after so it stays stopped while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);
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
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // A chooser makes the system ask which app to share with each time, titled "Share
                // with".
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming discards any old timer and builds a new one from timeRemaining, so the
                // count picks up where the last unpaused tick left it.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Cancelling first prevents two timers from ticking at once if continue is pressed
                // while the count is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration rather than by timeRemaining.
                // Example: when resumed at 20,000 ms, the bar continues from 20,000/400 = 50
                // instead of jumping back to 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finishing steps as the first timer, so both copies must be changed
                    // together.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer notices it on its next tick and
                // cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer on its next tick and
                // keeps onStop from scheduling a resume while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike finishAffinity() on completion, so activities below
                // this one stay in the task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Skipping forward queues this screen's own name, the same cue used when the count
                // finishes, before opening M10.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //adsInterstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource; this ad is shown only from the exit dialog,
        // and only to users whose monthly flag is false.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }
        // Reloading after each close keeps a fresh interstitial ready for the next show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch as well as on return. The GIF restarts either way, but the count
        // resumes only when onStop interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so resuming also queues the continue cue
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is marked for resume; a count the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Requests from the listed test device are served test ads instead of live ones.
        final AdRequest adRequests = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mBottomBanner.loadAd(adRequests);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Exit dialog built and shown entirely in its constructor. As an inner class it can call
     * finishAffinity and startActivity and set the ad and isCanceled fields of P10.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task's activities with this affinity are finished first, then C5N3E12 is
                    // started as the screen to land on.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E12.class);
                    startActivity(intent);
                    // Only users whose monthly flag is false are shown the interstitial on exit.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //User Not Subscribe to Monthly Plan

                        //adsInterstitial
                        mInterstitialAd.show();

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // isCanceled keeps onStop from marking the count for resume as the activity
                    // goes away.
                    isCanceled = true;
                }
            });

            // This button only closes the dialog; the count stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls are forwarded so the ad view pauses, resumes and is released
        // together with the activity.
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

    //adsInterstitial
    private void requestNewInterstitial() {
        // Each call builds a fresh request tagged with DEVICE_ID and loads it into the single
        // shared mInterstitialAd.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The same id that setUpBottomBanner passes as a literal, so the two values must be changed
     * together.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

}
