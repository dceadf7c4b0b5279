/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a GIF from
 * assets and a 50-second countdown with a progress bar and a seconds label, then moves on to P9
 * when time runs out. The continue, pause, previous, next and close controls all steer the
 * countdown through the shared flags isPaused and isCanceled. Each timer checks these flags on
 * every tick and cancels itself when either is set, while timeRemaining keeps the last running
 * value so continue can start a fresh timer from there. onStop and onStart use resumeOnStart to
 * halt and resume a running countdown while the screen is out of view, and spoken cues, a whistle
 * and a banner ad depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step; its exercise strings and neighbouring screens (P8 before,
 * P9 after, C7ActN3 on leaving) are fixed in code.
 */
public class M8 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set in onCreate and also used to scale the remaining time to a
     * 0 to 100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that stops the countdown; a running timer reads it on its next tick, so
     * the stop takes effect within one 100 ms interval rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; only the continue button clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; it stays 0 until such a
     * tick, and the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a countdown that was running; a countdown the user paused
     * does not set it and so stays paused after returning.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Default shared preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private preference file holding subscription flags, kept apart from the default preferences
     * in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String what) {
        return getPreferenceObject().getBoolean(what, false);
    }
    public void saveSubscribeItemValueToPref(String what, boolean yesNo) {
        // commit writes synchronously, so the call blocks until the flag is saved.
        getPreferenceEditObject().putBoolean(what, yesNo).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases7Nivel3 dialogInfoClases = new DialogInfoClases7Nivel3(M8.this);
            }
        });

        // Content of this step; ejercicioNext names the following exercise and is spoken when
        // moving forward.
        ejercicioName = getResources().getString(R.string.z93);
        ejercicioDesc = getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        ejercicioNext = getResources().getString(R.string.z88);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory; on IOException the view stays empty while the rest of
        // the screen, countdown included, still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the details pauses the countdown for good: isPaused stays true, so
                // onStop sets no resume and the user must press continue on return.
                Intent intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String formattedDur = "50";
        duration = Integer.parseInt(formattedDur);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden and the nested
        // checks hide it again, otherwise setUpBottomBanner loads an ad.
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer before replacing it keeps two timers from updating the
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 23400 ms left, the new timer shows 23 and progress 23400 /
                // 500 = 46, then counts down from there.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 50 the divisor is 500, so 50000 ms gives 100 and 23400
                            // ms gives 46 by integer division.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick arriving while paused or canceled stops this timer instead of
                            // touching the views, so timeRemaining keeps the last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if( sharedPref.getBoolean("voz",true) ) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate; this listener only runs on a
                    // later click.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if( sharedPref.getBoolean("voz",true) ) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag is set; the timer ends itself on its next tick.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving stops the timer on its next tick, and because
                // isPaused is true onStop will not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean("voz",true) ) {
                    String whenPause = getResources().getString(R.string.pausa);
                    String nextbefore = ejercicioName;
                    ttsManager.initQueue(whenPause + nextbefore);
                }
                // P8 is the previous step; finish drops this screen from the back stack and the
                // zero transition animations make the swap instant.
                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if( sharedPref.getBoolean("voz",true) ) {
                    String whenPause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(whenPause + next);
                }
                // Same as the previous button but forward to P9, matching what onCountdownFinish
                // does when time runs out.
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself in its constructor; the countdown stays paused while it
                // is open and closing it does not restart the timer.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the filled part of the bar runs from the opposite side as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration stays in seconds; the progress bar maps remaining millis to 0..100 via duration * 10
        long durationMillis = duration * 1000;
        // Initial countdown with a tick every 100 ms, started as soon as the screen is created.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also builds a fresh timer from
            // timeRemaining and speaks the continue cue when enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that was actually running is halted and marked for resume; the timer is
        // cancelled directly rather than on a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving; super is not called, so leaving
        // happens only through the dialog or the navigation buttons.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached from onFinish of whichever timer is running; it leads to P9 just like the next
     * button, with optional whistle and spoken cue first.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if( sharedPref.getBoolean("pito",true) ) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if( sharedPref.getBoolean("voz",true) ) {
            String whenNext = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(whenNext + next);
        }
        Intent intent = new Intent(M8.this, P9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the leave confirmation inside its constructor; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or the back key also dismisses it; in every dismiss
            // case the countdown remains paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonLeave = dialog.findViewById(R.id.buttonSalir);
            final Button buttonStay = dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so onStop does not mark a resume; finishAffinity
                    // then closes this and the underlying activities of the same affinity before
                    // C7ActN3 is started.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C7ActN3.class);
                    startActivity(intent);
                }
            });

            buttonStay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Requests are marked for the device id in DEVICE_ID.
        final AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomAdRequest);
        // Both listener methods are empty, so load and close events change nothing on screen.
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
        // The banner follows the activity's resume, pause and destroy even when hidden; the null
        // checks cover callbacks reached before onCreate assigned it.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();

    }

}
