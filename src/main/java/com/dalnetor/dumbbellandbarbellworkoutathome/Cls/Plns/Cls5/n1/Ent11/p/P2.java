/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's title, looping GIF
 * and a 45-second countdown. Pausing sets isPaused, which makes the running timer cancel itself on
 * its next tick. Continuing starts a fresh timer from the remaining time saved in timeRemaining.
 * When the countdown finishes or the right arrow is tapped, it moves to the next exercise screen,
 * M2; the left arrow goes to M1. Ads are set up only when the "monthly" subscription flag in the
 * app's preference file is false, and voice and whistle cues follow the default preferences "voz"
 * and "pito".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose timer state lives in isPaused, isCanceled and timeRemaining, shared by every
 * click handler and lifecycle callback below.
 */
public class P2 extends AppCompatActivity {
    /**
     * Test device id added to every ad request this screen builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress bar, so both
     * timers scale against the full length.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * True while the user or a dialog has paused the workout; any running timer cancels itself on
     * its next tick while this is set.
     */
    private boolean isPaused = false;
    /**
     * True once the user leaves via exit, left or right; like isPaused, it stops the timer on its
     * next tick so it does not run on to its finish handler.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the private preference file that holds the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    @Override
    public void onBackPressed() {
        new P2.DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirm-exit dialog from its constructor, so creating an instance is
     * all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Clears this task and opens the workout's overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class));

                    // The interstitial is shown only when the monthly flag is false; when that
                    // flag is true, the nested checks have no visible effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown so it cannot reach its finish handler and open M2 after
                    // the user has exited.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Mode 0 opens the file privately to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Unknown keys read as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }



    /**
     * Builds the screen, starts the first countdown and wires every button; the timer starts here,
     * before onStart runs.
     */
    @SuppressLint({"SourceLockedOrientationActivity"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(P2.this);
            }
        });


        // ejercicio0Name is spoken when going back to M1, and ejercicioName is spoken when moving
        // on to M2.
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        // The GIF is loaded from assets as raw bytes; if the asset cannot be read, the error is
        // swallowed and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) this.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies for the anonymous click listener, which puts them into the detail screen's
        // intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // The banner is hidden whenever the monthly flag is true; only when it is false does an ad
        // load.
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

        TextView text = this.findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Default preferences hold the user's sound options, read fresh at each cue.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "45";
        // A fixed value of 45 is parsed, so the timer below runs for 45 * 1000 = 45000 ms.
        duration = Integer.parseInt(value);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Example: 45 * 1000 = 45000 ms, ticking every 100 ms.
        long duracion = duration * 1000;

        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                // Example progress: with duration 45 the divisor is 450, so 45000 ms gives 100,
                // 30000 ms gives 66, and 449 ms gives 0; the seconds text truncates, so 44999 ms
                // shows 44.
                if (!isPaused && !isCanceled) {
                    // Timer is running
                    // show the remaining seconds in the timer TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // we calculate the progress for the progressbar depending on the duration, we set before
                    int progress = (int) (millisUntilFinished /
                            (duration * 10));
                    // we set the calculated progress to the progressbar
                    progressBar.setProgress(progress);
                    // remember the remaining time so the timer can be resumed
                    timeRemaining = millisUntilFinished;
                } else {
                    // we cancel our Timer
                    this.cancel();
                }
            }


            // Plays the whistle and speaks the exercise name when those options are on (both
            // default to true), then opens M2 with no animation and clears the task.
            public void onFinish() {



                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);

                // Going to M2 here and with the right arrow gives the same next screen whether the
                // time ran out or the user skipped ahead.
                Intent intent = new Intent(P2.this, M2.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();


        // BOTON SALIR
        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        // The close icon behaves like back: it opens the exit dialog and pauses.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new P2.DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON COMPARTIR
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then opens the system share chooser with a plain-text store link.
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // BOTON CONTINUAR
        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume, restarts the GIF and clears both stop flags before the new
                // timer's first tick reads them.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick, so progress continues from where the pause
                // left it.
                long duracion = P2.this.timeRemaining;


                // Like the first timer, this timer's onFinish follows the "pito" and "voz"
                // settings.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer replaces the old one because a cancelled timer is not restarted; its
                // tick and finish logic match the first timer.
                countDownTimer = new CountDownTimer(duracion, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Timer is running
                            // show the remaining seconds in the timer TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // we calculate the progress for the progressbar depending on the duration, we set before
                            int progress = (int) (millisUntilFinished /
                                    (duration * 10));
                            // we set the calculated progress to the progressbar
                            progressBar.setProgress(progress);
                            // remember the remaining time so the timer can be resumed
                            timeRemaining = millisUntilFinished;
                        } else {
                            // we cancel our Timer
                            this.cancel();
                        }
                    }


                    // Same finish path as the first timer: optional whistle and voice cues, then
                    // M2 replaces this task.
                    public void onFinish() {





                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        // BOTON PAUSA
        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isPaused makes the running timer cancel itself on its next tick
                gifImageView.stopAnimation();
                // No timer is cancelled here directly; timeRemaining keeps the last tick's value
                // for the continue button.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });
        ImageView leftButton = (ImageView) this.findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer ends on its next tick rather than
                // finishing after this screen closes.
                isPaused= true;
                isCanceled= true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Unlike the finish handler, finish() closes only this activity before M1 opens.
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView rightButton = (ImageView) this.findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same stop-then-leave order as the left button, but moving forward to M2.
                isPaused= true;
                isCanceled= true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created here but shown only by the exit dialog when the monthly flag
        // is false.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Once an ad is closed, another is requested so one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();            }
        });
        requestNewInterstitial();

    }


    /**
     * The GIF restarts on every start; the timer resumes only when onStop had interrupted a
     * running one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume twice; the click
        // reuses the continue logic, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted and remembered, so a user pause stays paused after
        // the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * Builds a request tagged with the test device and loads the next interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the test-device request; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // The banner field is set in onCreate even when hidden, so it is still resumed, paused and
        // destroyed along with the activity.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }



    }




}
