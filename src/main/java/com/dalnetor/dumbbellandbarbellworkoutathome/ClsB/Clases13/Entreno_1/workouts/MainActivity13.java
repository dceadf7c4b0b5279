/*
 * Runs one timed exercise of a giant-set routine: it shows the exercise name and an animated GIF
 * read from assets, then counts down 35 seconds on a text label and a progress bar. When the count
 * ends it plays a whistle, speaks the next exercise's name and moves to the Pause_14 screen.
 * Pausing, resuming and leaving all work through the shared isPaused, isCanceled and timeRemaining
 * fields: a tick that sees either flag cancels its timer, and resuming builds a new timer from the
 * last remaining time. onStop and onStart use resumeOnStart to pause and resume a running count
 * while the screen is hidden. Banner and interstitial ads are used only when none of the three
 * subscription flags is set in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds, set to 35 in onCreate; the tick handlers divide
     * milliseconds by duration * 10 so the progress value runs as a percentage from 100 down to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Either flag makes the next tick of the current timer cancel it; isCanceled is set only when
     * the screen is being left, and continuar clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and only a running
     * tick updates it, so continuar restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running count, so that onStart resumes that count
     * and no other.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the MyPrfDB file in mode 0, private to the app; it holds the subscription flags, while
     * the "voz" and "pito" settings are read from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false for a key that was never stored, so a device with no saved subscription is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the flag synchronously before returning, so a following read sees it.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Exercise data fixed in onCreate and read later by the click listeners and onCountdownFinish;
     * ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.barra_m1_2);
        ejercicioDesc= getResources().getString(R.string.Desc_barra_m1_2);
        ejercicioGif = "barra_m1_2.gif";
        ejercicioVideo ="Pq9ggVDsro4";
        ejercicioNext = getResources().getString(R.string.man_m1_4);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);
        //-----------------------------------------------------------------------------------------------// NOMBRE
        TextView tvNombreEjercicio = findViewById(R.id.titulo);
        tvNombreEjercicio.setText(ejercicioName);

        //-----------------------------------------------------------------------------------------------// GIFS
        gifImageView = findViewById(R.id.gifImageView);
        try {

            // Reads the whole GIF asset into memory before handing it to the view; an IOException
            // is caught and ignored, so the view shows no animation while the countdown still
            // runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Snapshot of the exercise data that the info listener passes as extras to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoShow = findViewById(R.id.info);
        infoShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused cancels the countdown on its next tick;
                // because onStop then sees isPaused, returning from the detail screen leaves the
                // count paused until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent DetailActCls = new Intent(MainActivity13.this, DetailActCls.class);
                DetailActCls.putExtra("titulo", titu);
                DetailActCls.putExtra("desc", des);
                DetailActCls.putExtra("gif", gifFile);
                DetailActCls.putExtra("video", videoId);
                startActivity(DetailActCls);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "35";
        // The fixed string "35" yields a 35 second exercise.
        duration = Integer.parseInt(durationString);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the exercise the same way; only continuar resumes it
                // afterwards.
                new DialogInfoGiantSet(MainActivity13.this);
            }
        });

        ///*****BANNRS*****/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; the banner is loaded
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from driving the same label and
                // bar, which would happen if continuar were pressed while a count was still
                // running.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: at 17500 ms left the label shows 17 and
                            // the progress is 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless "voz" has been stored as false; the resume phrase is queued
                // on the TTSManager built later in onCreate.
                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The pause phrase is spoken before isPaused is set, and the timer itself is
                // cancelled by its next tick rather than here.
                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back leads to Pause_13 and announces the current exercise, while the right
                // arrow leads to Pause_14 and announces the next one; both set the flags so the
                // running timer cancels itself.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  getResources().getString(R.string.pausa);
                    String nextEj = ejercicioName;
                    ttsManager.initQueue(text + nextEj);
                }

                Intent siguiente = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so back from the pause screen does not return to
                // a stopped exercise.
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
                    String text =  getResources().getString(R.string.pausa);
                    String nextEj = ejercicioNext;
                    ttsManager.initQueue(text + nextEj);
                }

                Intent siguiente = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView img_cancelar_rutina = findViewById(R.id.buttonClose);
        img_cancelar_rutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is shown and the count paused; closing the dialog without
                // leaving keeps the count paused until continuar.
                new MainActivity13.DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the exercise, then sends the store page address as plain text
                // through the system chooser.
                isPaused = true;

                String urlToShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty toward the other end as the progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is built here, after the listeners are attached but before any of them
        // can run, since clicks are only delivered after onCreate returns.
        ttsManager.init(this);

        // progress runs from 100 down to 0 over the exercise duration
        long time = duration * 1000;
        // With duration 35 this timer starts at 35000 ms; its tick body matches the one built by
        // continuar, so whichever timer is running keeps timeRemaining current.
        countDownTimer = new CountDownTimer(time, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a later show has a fresh
        // ad to use.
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
        gifImageView.startAnimation();
        // The flag is cleared before performClick so the resume runs only once; resuming goes
        // through continuar's listener, which also speaks the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resume; one already paused by a button or dialog
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the count while it
        // is shown.
        new MainActivity13.DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is set to 0 here because the last tick can leave a small value, e.g. 1 at 350 ms
        // left.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" is stored as false; the next exercise is then announced
        // and Pause_14 opened, as with the right arrow.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text =  getResources().getString(R.string.pausa);
            String nextEj = ejercicioNext;
            ttsManager.initQueue(text + nextEj);
        }

        Intent siguiente = new Intent(this, Pause_14.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Building an instance creates and shows the exit dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside touch dismiss the dialog, with the same
            // effect as buttonCerrar and buttonContinuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button irDetener = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });


            irDetener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Leaving starts the workout screen and sets isCanceled so the timer's next
                    // tick stops it. The dialog is then dismissed and this screen finished.
                    Intent StopWorkout = new Intent(getApplicationContext(), Clase13ActivityEntreno1.class);
                    startActivity(StopWorkout);
                    // Same subscription check as for the banner: the interstitial is shown only
                    // when none of the three flags is set, and it is shown after the workout
                    // screen has been started.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {


                    } else {


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {


                        } else {


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Both banner and interstitial requests mark DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // Forwards the activity's lifecycle to the banner so its loading is paused, resumed and
        // released with the screen.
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
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
