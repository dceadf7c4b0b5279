/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title and a GIF from
 * assets, counts down 35 seconds with a progress bar and a seconds label, then moves on to P5.
 * Every control pauses or stops the countdown through the shared isPaused and isCanceled flags,
 * which each timer checks on every tick before cancelling itself. timeRemaining keeps the last
 * ticked time so the continue button can build a new timer from it, and onStop and onStart use
 * resumeOnStart to pause and resume across the screen being hidden. Voice cues and the whistle
 * follow the default shared preferences, and a banner ad loads unless a subscription flag in
 * PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Duration of wait
     **/
    private int duration;
    /**
     * Filled from the countdown as a value from 0 to 100, as computed in onTick.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as its test device id.
     */
    public final static String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by every control that halts the exercise; running timers only see it on their next tick,
     * so pausing takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this step for another screen; like isPaused, it makes a running timer
     * cancel itself.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    /**
     * Only the latest timer is kept, so the continue button can cancel it before starting a new
     * one.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Mode 0 is private access, so only this app reads these flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        // A flag that was never stored reads as false, so a missing entry counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        // commit() writes at once and blocks until the file is saved.
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoRutina = findViewById(R.id.buttonInfoClases);
        btnInfoRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing here is never undone by this code; the countdown restarts only through
                // the continue button or onStart.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(M4.this);
            }
        });

        // Fixed content for this step; ejercicioNext names the next exercise and is spoken when
        // moving on to P5.
        ejercicioName = this.getResources().getString(R.string.z39);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = this.getResources().getString(R.string.z43);

        ImageView logo = findViewById(R.id.image);
        logo.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened, the view stays empty and the step still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ejercicioImagen = findViewById(R.id.ejer4);
        ejercicioImagen.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoEjercicios = findViewById(R.id.info);
        infoEjercicios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the title, description, asset name and video id under the
                // keys "titulo", "desc", "gif" and "video".
                Intent i = new Intent(M4.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        // Read for "voz" and "pito", both of which count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length of the step in seconds; it also scales the progress value, so changing it keeps
        // the bar at 100 when the step starts.
        duration = Integer.parseInt("35");

        // Subscribers get no banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three flags hides the banner, so the order of the checks does not change
        // the result.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CountDownTimer cannot be resumed, so continuing builds a new timer from
                // timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start or resume countdown
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancelling the old timer first stops two timers from ticking at once and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer stops itself here instead of being cancelled by each button,
                        // so every control only has to set a flag.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350, so 35000 ms left gives 100, 17500 gives 50 and
                            // 349 gives 0: the percentage of the step still to go.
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

                // The voice cue is queued after the timer has started, so speech does not hold up
                // the countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Only the flag is set; the timer cancels itself on its next tick and keeps
                // timeRemaining from the tick before.
                isPaused = true;
            }
        });

        ImageView btnAnt = findViewById(R.id.left);
        btnAnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cannot reach onFinish and open P5 after
                // this screen has already gone to P4.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Passing 0 for both animations swaps the screens with no transition, and finish()
                // keeps this step off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnSig = findViewById(R.id.right);
        btnSig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // The same flag setup as the previous button, so an unfinished timer does not open
                // a second P5.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent nwindow = new Intent(M4.this, P5.class);
                startActivity(nwindow);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnCerrarRutina = findViewById(R.id.buttonClose);
        btnCerrarRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirm dialog opens while the countdown pauses; closing it leaves the step
                // paused.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends the app's store listing as plain text through the system chooser, with the
                // countdown paused.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // rotated so the bar empties in the other direction
        progressBar.setRotation(180);
        //textview
        textView = (TextView) findViewById(R.id.timer);

        //tts
        ttsManager = new TTSManager();
        // Created after the listeners are set up; they only use ttsManager when clicked, so it is
        // ready by then.
        ttsManager.init(M4.this);

        // Start Countdown
        long millisInFuture = this.duration * 1000;
        // A 100 ms tick keeps the progress bar smooth and limits pause lag to one interval.
        long countDownInterval = 100;
        // The first countdown runs 35000 ms, from 100 down to 0 on the progress bar.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, where resumeOnStart is
        // still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue through code reuses its logic: it builds a new timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets auto-resumed; one the user paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no more ticks arrive once the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog instead of leaving, and pauses the step like the close
        // button.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero; it plays the whistle and the voice cue before moving
     * to P5.
     */
    private void onCountdownFinish() {
        // Set to 0 because the last tick can leave the bar slightly above zero.
        this.progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            this.ttsManager.initQueue(pausa + next);
        }
        // The same silent switch to P5 as the next button, finishing this step.
        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        this.finish();
    }

    private void setUpBottomBanner() {
        // The request is built only when no subscription flag is set.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it can resume its work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's work while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity ends, including after it is hidden for
            // subscribers.
            mBottomBanner.destroy();
        }
    }

    /**
     * Creating an instance builds and shows the dialog right away; no reference is kept
     * afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any timer still ticking, and finishAffinity closes this and
                    // the earlier screens of the task before Clase6Nivel1Entreno19 opens.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the step stays paused until the continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
