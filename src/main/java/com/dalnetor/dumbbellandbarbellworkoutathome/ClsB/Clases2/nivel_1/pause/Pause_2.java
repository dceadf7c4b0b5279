/*
 * Shows a one-minute "get ready" countdown for one exercise, with its animated GIF, its title and
 * a link to a detail screen, then moves on to the next workout screen. A CountDownTimer that ticks
 * every 100 ms updates the timer text and a progress bar. The isPaused and isCanceled flags are
 * shared by every click handler and lifecycle method, and a running timer cancels itself when it
 * sees either flag on a tick. The continue button builds a new timer from timeRemaining, and at
 * the end the screen may whistle and speak the exercise name, depending on the "pito" and "voz"
 * preferences. Subscription flags stored in the MyPrfDB file decide whether banner and
 * interstitial ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Opens MyPrfDB in private mode (0) and returns a new editor, so every write must be committed
     * on the editor it was made with.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * commit writes synchronously, so the flag is stored before this returns and a later
     * getSubscribeItemValueFromPref reads it back.
     */
    public void saveSubscribeItemValueToPref(String itemFlag, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(itemFlag, isSubscribed).commit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemFlag) {
        return getPreferenceObject().getBoolean(itemFlag, false);
    }

    /**
     * Set up in onCreate before the timer starts, so onFinish and the button handlers can queue
     * speech.
     */
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * This file holds only the subscription flags; the voice and whistle settings come from the
     * default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * ejercicioName is spoken when the countdown ends or the right button is pressed, and
     * ejercicio0Name when the left button is pressed.
     */
    String ejercicioName;
    String ejercicio0Name;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every handler that pauses the screen or leaves it, and cleared only by the continue
     * button; the running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen, so that onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Length of the countdown in seconds; onCreate sets it to 60, and it is also the divisor base
     * for progress.
     */
    private int duration;
    /**
     * Last millisUntilFinished seen by an unpaused tick; it stays 0 until the first tick records a
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and read by onStart to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences; "pito" and "voz" both read as true when they were never saved.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names come from the same string resource.
        ejercicio0Name = (getResources().getString(R.string.man_m2_1));
        ejercicioName = (getResources().getString(R.string.man_m2_1));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m2_1));
        // Path relative to the assets root; the whole file is read into memory before the
        // animation starts.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        final TextView textNombre = findViewById(R.id.titulo);
        textNombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        final String gif = ejercicioGif;
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch ( IOException e) { }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Final copies, so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Pausing here is not undone on return: isPaused stays true, so onStop sets no
        // resumeOnStart and the user must press continue.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and the inner
        // checks set the same visibility. When it is false, the banner ad is loaded.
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


        TextView textP = findViewById(R.id.textPausa);
        textP.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 60 seconds, which gives millisInFuture = 60 * 1000 = 60000.
        String temp = "60";
        duration = Integer.parseInt(temp);
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn flipped.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = (duration * 1000);

        ImageView buttomInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF, then constructs DialogInfoWeider with this activity as
        // its context.
        buttomInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider newFragment = new DialogInfoWeider(Pause_2.this);
            }});


        // Runs for 60000 ms with a 100 ms interval. Stopping relies on the flags, so a pause takes
        // effect within one interval, when the next tick calls cancel().
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // check isPaused or isCancelled
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds; for example, 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress =(int)(millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600, so 30000 ms left gives 50 and 60000
                    // gives 100.
                    progressBar.setProgress(progress);
                    // Only unpaused ticks record this value, so continue resumes from the last
                    // time shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    // Announces the upcoming exercise by name.
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                // Opens MainActivity2 with no transition animation. finishAffinity then closes
                // this activity and those below it with the same affinity, so Back does not return
                // to this countdown.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses without waiting for the dialog. Dismissing the dialog or choosing to
                // continue there does not resume the timer; only the continue button does.
                Pause_2.DialogCerrarRutina newFragment = new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text share through a chooser while the countdown stays paused.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the saved time rather than the full duration. For example, pausing
                // at 42300 ms restarts for 42300 ms, and with the same 600 divisor the bar goes on
                // from 70.
                long millisInFuture = timeRemaining;

                // Cancelling the old instance keeps a single timer updating the views and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, only with the shorter length.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // check isPaused or isCancelled
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress =(int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();



                    }
                }.start();

            }});

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }});



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the running timer and stops onStop from scheduling a
                // resume. finish() closes only this activity, unlike the end of the countdown.
                isPaused = true;
                isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String name = ejercicio0Name;
                        ttsManager.initQueue(name);
                    }
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity2, as the
                // timer's end does, but closes only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Built with the application context. The listener loads a new ad after each one is
        // closed, so the next exit has one ready to load.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load happens at creation, before the exit dialog's leave button can call
        // show().
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on every start. If onStop interrupted a running countdown, the flag is
        // cleared first and then continue is clicked in code, which rebuilds the timer from
        // timeRemaining and announces the resumption.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is scheduled to resume; one the user paused or
        // left stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the same confirmation dialog as the close button
        // and pauses the countdown.
        Pause_2.DialogCerrarRutina newFragment = new Pause_2.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Both ad requests are built with the DEVICE_ID constant passed to addTestDevice.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads the bottom banner ad; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequestFooter = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestFooter);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finished loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        // Passes the activity's resume on to the banner; onPause and onDestroy do the same for
        // pause and destroy.
        super.onResume();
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
     * The constructor builds and shows the dialog, so creating an instance is enough. As an inner
     * class it can reach the activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses the dialog and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens Clase2ActivityNivel_1 and shows the interstitial unless the
                    // monthly flag is set. It sets isCanceled so onStop schedules no resume, then
                    // finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
