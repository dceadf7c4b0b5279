/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF loaded from assets, counts down 40 seconds on a text view and a rotated progress bar, then
 * moves on to M8. A CountDownTimer drives the countdown, and the isPaused and isCanceled flags are
 * shared by every click handler and lifecycle callback. The timer's onTick cancels the timer once
 * either flag is set, leaving timeRemaining so the continue button can start a fresh timer from
 * that point. Left and right buttons jump to M7 or M8, the close button and back key open a
 * confirm dialog, and ads run only when none of the three subscription flags in the MyPrfDB file
 * is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown is running while both flags are false, paused when only isPaused is true, and
 * abandoned when isCanceled is also set by the left, right or exit actions.
 */
public class P8 extends AppCompatActivity {

    /**
     * Loaded in onCreate and reloaded after each close; it is shown only from the exit button of
     * the close dialog, and only for users without a subscription flag.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    String ejercicioName;
    /**
     * Spoken when the left button goes back to M7, while ejercicioName is spoken when moving
     * forward to M8.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it sets the total milliseconds and also the progress
     * divisor, so both stay consistent if it changes.
     */
    private int duration;
    /**
     * Default preferences that hold the "pito" whistle switch and the "voz" voice switch, both
     * read with true as the default.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen by the last running tick; the continue button restarts from this
     * value, and it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * A separate file from the default preferences in sharedPref; the subscription flags live only
     * here.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and its result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the countdown by setting the flag, so the running
                // timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed, so the view shows
        // no GIF and no animation; the rest of onCreate still runs.
        byte[] bytes = null;
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView icon = findViewById(R.id.ejer8);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_05);

        // Captured copies read by the info click listener when it fills the extras for the detail
        // screen.
        final String ejercicioName = this.ejercicioName;
        final String ejercicioDesc = this.ejercicioDesc;
        final String ejercicioGif = this.ejercicioGif;
        final String ejercicioVideo = this.ejercicioVideo;

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Starting the detail screen leaves the countdown paused, and it only resumes
                // through the continue button.
                Intent intentExercise = new Intent(P8.this, DetailActCls.class);
                intentExercise.putExtra("titulo", ejercicioName);
                intentExercise.putExtra("desc", ejercicioDesc);
                intentExercise.putExtra("gif", ejercicioGif);
                intentExercise.putExtra("video", ejercicioVideo);
                startActivity(intentExercise);
            }
        });

        // Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The bottom banner is hidden if any one of the monthly, biyearly or yearly flags is true;
        // setUpBottomBanner runs only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }
        // Bottom banner

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn mirrored while its progress falls toward
        // zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms; the 1000L literal makes the multiplication happen in long
        // arithmetic.
        long timerDurationInMillis = duration * 1000L;

        countDownTimer = new CountDownTimer(timerDurationInMillis, 100) {
            @Override
            public void onTick(long millisUntIlFinished) {
                // The timer is not cancelled directly by pause or navigation; this check on each
                // tick is where it notices the flags and stops.
                if (!isPaused && !isCanceled) {
                    // Update the countdown text
                    textView.setText(String.valueOf(millisUntIlFinished / 1000));

                    // Calculate the progress and update the progress bar
                    int progress = (int) (millisUntIlFinished / (duration * 10L));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntIlFinished;
                } else {
                    // The timer is not restarted here; resuming always builds a new timer from
                    // timeRemaining.
                    cancel(); // Stop the timer when the activity is paused or canceled
                }
            }

            @Override
            public void onFinish() {
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean allowVoz = sharedPref.getBoolean("voz", true);
                if (allowVoz) {
                    String ejercicioName = P8.this.ejercicioName;
                    // Announces the exercise name stored in this activity when the countdown
                    // completes.
                    ttsManager.initQueue(ejercicioName);
                }
                // Reset the progress bar
                progressBar.setProgress(0);
                // Start the next activity
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M8 is
                // left without this screen behind it.
                P8.this.finishAffinity();
            }
        }.start();

        //char botonCerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the confirm dialog also pauses the countdown, so the time spent deciding
                // is not counted.
                new P8.DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //char botonShare
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from a pause: it announces the resume text if voice is allowed, restarts
                // the GIF and clears both flags before the new timer starts ticking.
                boolean allowVoz = sharedPref.getBoolean("voz", true);
                if (allowVoz) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //comienzo desde los segundos donde pauso
                long timerDurationInMillis = timeRemaining;
                // The old timer is cancelled so two timers never update the views or call onFinish
                // at once, even if continue is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDurationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntIlFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the countdown text
                            textView.setText(String.valueOf(millisUntIlFinished / 1000));
                            // Calculate the progress and update the progress bar
                            int progress = (int) (millisUntIlFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            // Save the remaining time
                            timeRemaining = millisUntIlFinished;
                        } else {
                            cancel(); // Stop the timer when the activity is paused or canceled
                        }
                    }
                    // Same completion path as the first timer: reset the bar, open M8 and close
                    // the task's activities.
                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P8.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        // Reset the progress bar
                        progressBar.setProgress(0);
                        // Start the next activity
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        P8.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop the GIF animation
                gifImageView.stopAnimation();
                // Set the paused flag to true
                isPaused = true;
                // Pausing only sets the flag, so the countdown stops at its next tick;
                // timeRemaining keeps the last running value for the continue button.
                boolean allowVoz = sharedPref.getBoolean("voz", true);
                if (allowVoz) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops on its next tick instead of
                // updating views of a closing screen.
                isPaused = true;
                isCanceled = true;
                boolean allowVoz = sharedPref.getBoolean("voz", true);
                if (allowVoz) {
                    // Announces the earlier exercise's name, because this button goes back to M7.
                    String ejercicioName = P8.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so only this activity is closed.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button but moves forward to M8, announcing this exercise's
                // name.
                isPaused = true;
                isCanceled = true;
                boolean allowVoz = sharedPref.getBoolean("voz", true);
                if (allowVoz) {
                    String ejercicioName = P8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Dialog Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a new ad each time one is closed, so a later exit can show it again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //Dialog Interstitial
    }

    /**
     * Runs on first start too, when resumeOnStart is still false; after a stop that interrupted
     * the countdown, clicking continue resumes the timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resume; one already paused by the user stays paused
     * after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the same confirm dialog as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new P8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Interstitial
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds a request that includes the DEVICE_ID test device and loads it into the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //Dialog Interstitial

    //char Dialog Cerrar Rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, and like the close
            // and continue buttons this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit button closes the activities in this task, opens C5N2E15 and shows
                    // the interstitial unless a subscription flag is set.
                    P8.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        }else {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }else {
                                mInterstitialAd.show(); //Interstitial
                            }
                        }
                    }
                    // The dialog already set isPaused when it opened; isCanceled also keeps onStop
                    // from arming resumeOnStart.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog; the countdown stays paused until the
                    // screen's continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //char Dialog Cerrar Rutina

    //Banner Bottom
    private void setUpBottomBanner(){
        // Called only when no subscription flag is set, so subscribed users never request a
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
    //Banner Bottom

    //Banner Bottom
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner lifecycle calls; the banner is found in onCreate even
        // when it is hidden, so hidden banners are also resumed, paused and destroyed.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    //Banner Bottom

    //Banner Bottom
    @Override
    public void onPause() {
        super.onPause();
        // Paused with the activity and resumed in onResume.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    //Banner Bottom

    //Banner Bottom
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed with the activity, as the last banner call.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    //Banner Bottom
}
