/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and looping
 * GIF, counts down 35 seconds with a text readout and a progress bar, then moves on to the next
 * screen. A CountDownTimer drives the count, and the shared flags isPaused and isCanceled stop it:
 * the next tick sees a flag and cancels the timer, while timeRemaining keeps the last ticked
 * value. The continue button rebuilds the timer from that value. The left and right arrows, the
 * timer's end, and the exit dialog all leave this screen by starting another activity. Spoken cues
 * and a whistle play only when the default preferences allow them.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private TTSManager ttsManager = null;


    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private int duration;
    private TextView textView;
    /**
     * Read on every tick; once set, the running timer cancels itself on its next tick, within
     * about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes that countdown
     * and nothing else.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads these flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the user counts as not subscribed by
        // default.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog only pauses; the countdown resumes through the continue button.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z22);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The asset is read fully into memory and handed to the view as bytes; if it cannot be
        // opened, the view gets no frames and the rest of the screen still sets up.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final locals so the click listener below can capture these values for the detail screen.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M10.this);
        // Exercise length in seconds; every progress and time computation below scales from it.
        duration = Integer.parseInt("35");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden, and the nested
        // checks set the same visibility again. Otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer first so that two timers never tick into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continues from the last ticked value rather than from the full duration, so a 35
                // s exercise paused at 20 s resumes at 20 s.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            // Maps the remaining time to a percentage with duration 35: 35000 /
                            // 350 = 100 at the start, 17500 / 350 = 50 halfway, and 0 near the
                            // end.
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress); // Update the progress bar
                            timeRemaining = leftTimeInMilliseconds; // Update the remaining time
                        } else {
                            // If paused or canceled, just cancel the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues are on unless the user has turned off "voz".
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // The flag is set after the cue is queued; the timer stops on its next tick rather
                // than right away.
                isPaused = true;
            }
        });


        final ImageView ant = findViewById(R.id.left);
        ant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes any pending tick cancel the timer
                // before this activity is replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the current exercise's name, so going back repeats this exercise's
                    // announcement.
                    ttsManager.initQueue(pausa + next);
                }


                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes this screen, so Back from the previous exercise does not return
                // here; the zero-duration transition makes the swap instant.
                finish();

            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog shows itself from its constructor, so the instance is not kept.
                DialogCerrarRutina dialogCompra = new DialogCerrarRutina(M10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are attached; they reach ttsManager only when clicked, by
        // which time it exists.
        ttsManager = new TTSManager();
        ttsManager.init(M10.this);

        // 35 * 1000 = 35000 ms, computed in int and widened to long.
        long duration_ms = duration * 1000;


        // The first countdown starts on creation with the full duration and polls every 100 ms, so
        // the seconds text shows 34 on the first tick (34999 / 1000).
        countDownTimer = new CountDownTimer(duration_ms, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long leftTimeInMilliseconds) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds; // Update remaining time
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it runs while the screen is shown and stops in onStop. A
        // countdown that onStop paused is resumed here.
        gifImageView.startAnimation();
        // Cleared before the click so a later start does not resume twice; the click rebuilds the
        // timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for resuming; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving; the default back handling is not called.
        DialogCerrarRutina dialogCompra = new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to empty because the last tick can leave it a little above zero.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" is turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            // Announces the next exercise, the same cue as the right arrow.
            ttsManager.initQueue(pausa + next);
        }

        // Natural end of the exercise leads to the same screen as the right arrow.
        Intent intent = new Intent(this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // The builder is given the DEVICE_ID constant as a test device.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerAdRequest);
        // Both listener callbacks are empty, so load and close events change nothing on screen.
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
        // Guard in case the layout has no banner view; the same guard protects pause and destroy.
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


    /**
     * Builds and shows the exit confirmation on construction. Closing it or choosing continue only
     * dismisses it and leaves the countdown paused until the continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it just like the close button.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before the activity stack is cleared, so any
                    // remaining tick cancels the timer.
                    isCanceled = true;
                    // finishAffinity closes this screen and the ones below it in the task, then
                    // the plan overview screen is started as the only screen left.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));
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

}
