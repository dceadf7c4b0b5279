/*
 * Runs the rest countdown between two exercises: it shows the exercise's name and looping gif,
 * counts down 60 seconds in a text view and a progress bar, then whistles or speaks the name and
 * opens MainActivity12 while clearing the task below. The tick callbacks and every button share
 * isPaused, isCanceled and timeRemaining. Setting a flag makes the running timer cancel itself on
 * its next tick, and the continue button starts a fresh timer from timeRemaining. onStop and
 * onStart use that same path to suspend and resume a running countdown. The banner and
 * interstitial ads are set up only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; it is opened with mode 0,
     * which is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a missing subscription flag counts as not
     * subscribed and ads are loaded.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when stepping back, and ejercicioName when finishing or stepping
     * forward; all five are set in onCreate.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor that turns milliseconds into progress
     * points.
     */
    private int duration;
    /**
     * Read by the tick callbacks: either flag being true makes the running timer cancel itself.
     * isCanceled marks leaving the screen, and isPaused marks a stop that the continue button can
     * undo.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last millisecond value seen by a tick; the continue button restarts from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource here, so going back and going forward speak the
        // same text.
        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is dropped and the gif view stays empty
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView btnejer12 = findViewById(R.id.ejer12);
        btnejer12.setImageResource(R.drawable.ic_ejercicios);
        btnejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView btnImage = findViewById(R.id.image);
        btnImage.setImageResource(R.drawable.clases_b_16);

        final String finalTitulo =  ejercicioName;
        final String finalDesc   =ejercicioDesc;
        final String finalGif    = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        // Opening the details pauses the countdown. Because isPaused is already true when onStop
        // runs, the countdown is not resumed on return, and the user has to press continue.
        LinearLayout buttonopenPremium = findViewById(R.id.info);
        buttonopenPremium.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view){
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(Pause_12.this, DetailActCls.class);

            intent.putExtra("titulo", finalTitulo);
            intent.putExtra("desc", finalDesc);
            intent.putExtra("gif", finalGif);
            intent.putExtra("video", finalVideo);

            startActivity(intent);
        }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly flags
        // are only read inside that branch, so when monthly is false the banner loads whatever the
        // other two hold.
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

        TextView textView2 = findViewById(R.id.textPausa);
        textView2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds.
        duration = Integer.parseInt("60");



        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Initialised before the timer and the buttons, because all of them queue speech through
        // it.
        ttsManager.init(this);

        // The int product 60 * 1000 = 60000 is computed first, then widened to long.
        long millis = duration * 1000;

        ImageView buttonCerrarInfotambien = findViewById(R.id.buttonInfoClases);
        buttonCerrarInfotambien.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before building the info dialog; nothing here resumes it.
                isPaused = true;

                DialogInfoClase16 showInfoclases = new DialogInfoClase16(Pause_12.this);
            }
        });

        // Ticks every 100 ms. Each tick either cancels the timer because a flag is set or updates
        // the text, the bar and timeRemaining. A pause therefore takes effect on the next tick,
        // and timeRemaining keeps the last value shown.
        countDownTimer = new CountDownTimer(millis, 100) {



            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows 59 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 gives 600 ms per progress point, so 60000 ms gives 100, 30000
                    // gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // Both settings default to true, so with nothing stored the app whistles and
                // speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // MainActivity12 is started first. finishAffinity then closes this activity and
                // those beneath it in the task, so Back does not return here. The zero transition
                // suppresses the switch animation.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();



        ImageView buttonCerrarRutina = findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused whichever dialog button is later pressed.
                DialogCerrarRutina showCerrarRutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after the share chooser returns.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        ImageView buttonpuase = findViewById(R.id.continuar);
        buttonpuase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer exists; otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the one in onCreate and resumes from the last tick: a pause
                // at 42300 ms restarts a 42300 ms timer. If no tick has run yet, the value is 0.
                long millis = timeRemaining;

                // The old timer is cancelled explicitly because, with the flags now cleared, it
                // would otherwise keep ticking alongside the new one, and both would reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This still divides by the full duration, so the bar continues from
                            // where it stopped instead of refilling: 42300 ms gives 70.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        String text = ejercicioName;
                        // Like the first timer's onFinish, this follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        ImageView buttonpausa = findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag is the entire pause. The running timer sees it on its next tick
                // and cancels itself, leaving timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer on its next tick and keeps onStop, which runs
                // as this screen leaves, from arming resumeOnStart.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this activity, unlike finishAffinity in onFinish, so
                // earlier screens stay in the back stack.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button but goes forward to the same screen the finished
                // countdown opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

//        InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String INTERSTITIAL_AD_UNIT_ID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        mInterstitialAd.isLoaded();

        // After each interstitial closes, a new one is requested so that a later show has a fresh
        // ad loading.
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
        // The gif restarts every time the screen becomes visible, whatever the pause state.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue listener, so resuming also speaks the continue phrase
            // when voz is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here. An explicit pause or a departure is left
        // as it is and is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, so no tick updates views
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the exit dialog
        // and pauses.
        DialogCerrarRutina showCerrarRutina = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called once at startup and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false. The listener is attached after loadAd, and both
     * of its callbacks do nothing.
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
        // Forwards this activity's resume to the banner view; the null check covers a layout
        // without that id.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called as part of the activity lifecycle when an activity is going into
     * the background, but has not (yet) been killed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pairs with the resume() call in onResume.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // The banner is destroyed even when it was hidden and never loaded.
            mBottomBanner.destroy();
        }
    }

    /**
     * All the work happens in the constructor, which builds, wires and shows the dialog; callers
     * do not keep the instance. Every caller also pauses the countdown around it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside dismiss the dialog, which leaves the
            // countdown paused just like the close and continue buttons do.
            dialog.setCancelable(true);

            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; the countdown stays paused until the
            // on-screen continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the workout screen and finishes this activity below.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }//end of yearly item check
                        }//end of biyearly item check
                    } else {
                        mInterstitialAd.show();
                    }//end of non-subscribed item

                    // Marks the countdown as abandoned, on top of the pause already set by whoever
                    // opened the dialog.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
