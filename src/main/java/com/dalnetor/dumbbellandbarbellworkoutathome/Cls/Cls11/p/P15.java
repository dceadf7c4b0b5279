/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF read from assets and a 40-second countdown with a progress bar, then starts M15 when the
 * countdown ends. Pausing works through flags rather than by stopping the timer directly: pause,
 * info, share, close and back set isPaused, and the next onTick cancels the timer while
 * timeRemaining keeps the last ticked value. The continue button builds a fresh CountDownTimer
 * from timeRemaining, and onStop/onStart reuse that path to halt a running countdown while the
 * screen is hidden and resume it afterwards. Subscription flags in PREF_FILE decide whether the
 * bottom banner ad loads, while whistle and voice cues read the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15
        extends AppCompatActivity {
    /**
     * Name of the preference file holding subscription flags, separate from the default
     * preferences used for the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; it sets the timer length and also the divisor for the progress
     * percentage.
     */
    private int duration;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Shared by every click handler and both timer instances: once isPaused or isCanceled is true,
     * the next onTick cancels whichever timer is running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart resumes it
     * automatically instead of leaving a user-chosen pause in place.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Spoken when moving back with the left button; ejercicioName is spoken on finishing or moving
     * forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // Missing keys read as false, so a subscription counts as active only after it has been
        // stored as true.
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously, so the flag is on disk before the method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU";

        TextView tvText = (TextView) findViewById(R.id.titulo);

        tvText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF bytes are read fully into memory and handed to the view; if the asset cannot be
        // opened the view simply stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iv_slider = (ImageView) findViewById(R.id.ejer15);
        iv_slider.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo.
        iv_slider.setColorFilter(
                ContextCompat.getColor(getApplicationContext(),
                        R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView iv_slider2 = (ImageView) findViewById(R.id.image);
        iv_slider2.setImageResource(R.drawable.clases_11);


        // Final copies let the anonymous click listener below read these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {

                // Opening the detail screen pauses the countdown; because isPaused is already true
                // when onStop runs, the timer does not resume on return and waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent dos = new Intent(P15.this, DetailActCls.class);
                dos.putExtra("titulo", titu);
                dos.putExtra("desc", des);
                dos.putExtra("gif", g);
                dos.putExtra("video", v);
                startActivity(dos);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Ads load only when the monthly flag is false; when it is true the banner is hidden
        // whatever the other flags hold.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user's sound settings, both read with a default of true so
        // cues play until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the side its fill is drawn from.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P15.this);

        // 40 seconds becomes 40000 ms, counted down in 100 ms ticks.
        long length = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases11NoEquip(P15.this);
            }
        });

        // First run of the countdown; its onTick and onFinish bodies match the timer rebuilt by
        // the continue button.
        countDownTimer = new CountDownTimer(length, 100) {
            @Override

            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer from outside; the flag is checked here, so the
                // timer stops within one 100 ms tick and timeRemaining keeps its last value.
                if (isPaused || isCanceled) {

                    cancel();
                } else {


                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // On completion the whistle and the spoken name each play only if enabled, then
                // the flow moves on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String item = ejercicioName;
                    ttsManager.initQueue(item);
                }
                progressBar.setProgress(0);
                Intent uno = new Intent(P15.this, M15.class);
                startActivity(uno);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so back does not return into the finished sequence.
                finishAffinity();
            }
        }.start();

        final ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog object shows it; the countdown stays paused unless
                // continue is pressed afterwards.
                final DialogCerrarRutina dialogCerrarRutina = new P15.DialogCerrarRutina(P15.this);


                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The share chooser pauses the countdown the same way the info screen does.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String item = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(item);
                }

                // Clearing both flags lets the new timer's ticks run, because a true flag would
                // cancel it on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long length = timeRemaining;

                // Cancelling the previous timer prevents two timers from ticking and writing
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(length, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {

                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String item = ejercicioName;
                            ttsManager.initQueue(item);
                        }
                        progressBar.setProgress(0);
                        Intent uno = new Intent(P15.this, M15.class);
                        startActivity(uno);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String item = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(item);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and stops onStop from
                // scheduling a resume for this closing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String item = ejercicio0Name;
                    ttsManager.initQueue(item);
                }
                // Moves back to M14 and finishes only this activity, unlike the finishAffinity
                // used when the countdown completes.
                Intent uno = new Intent(P15.this, M14.class);
                startActivity(uno);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward speaks this screen's exercise name, as onFinish does, then
                // starts M15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String item = ejercicioName;
                    ttsManager.initQueue(item);
                }
                Intent uno = new Intent(P15.this, M15.class);
                startActivity(uno);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resuming goes through the continue button's click handler, so the resume phrase is
        // spoken if voice is enabled and the timer is rebuilt from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume; a paused or
        // cancelled one stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back key never finishes the activity directly: it shows the close dialog and pauses
        // the countdown.
        @SuppressWarnings("unused")
        final DialogCerrarRutina dialogCerrarRutina = new P15.DialogCerrarRutina(P15.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the close-routine dialog; the instance itself holds no
     * state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling or dismissing the dialog leaves isPaused true, so the countdown stays
            // stopped until continue is pressed.
            dialog.setCancelable(true);
            ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(dialogColor);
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
                    // isCanceled is set first so the running timer's next tick cancels it instead
                    // of reaching onFinish after the screen is closed.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl11Act.class));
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
        // The request registers DEVICE_ID as a test device before the banner loads it; the
        // listener callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the pause, resume and destroy lifecycle calls; the null checks
        // cover lifecycle calls arriving before onCreate has assigned the view.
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
