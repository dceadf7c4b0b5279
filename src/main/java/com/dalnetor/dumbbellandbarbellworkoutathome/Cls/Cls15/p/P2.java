/*
 * Runs one timed exercise step of a workout routine. onCreate loads the exercise's texts and asset
 * GIF, then starts a 40-second countdown that updates a text and a progress bar every 100 ms, and
 * on finish opens M2 and clears the task. Pausing never stops the timer directly: the isPaused and
 * isCanceled flags make the next tick cancel it, and timeRemaining keeps the last tick so the
 * continue button can start a fresh timer from there. onStop and onStart use the same flags to
 * suspend and resume across backgrounding, and subscription flags stored in preferences decide
 * whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    private GifImageView gifImageView;
    /*Pref*/
    private SharedPreferences sharedPref;
    /*Prefs*/
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Each call opens the named preference file again, so callers get a fresh editor rather than a
     * shared one.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit();
    }
    /**
     * commit() writes synchronously, so the flag is on storage before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    /**
     * A subscription id never saved reads as false, which the ad checks treat as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /*TTS*/
    private TTSManager ttsManager = null;
    /*Time*/
    private int duration;
    /**
     * Read on every tick; once true, the next tick (within 100 ms) cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so that any tick still queued stops the timer for good.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; it stays at 0 if the timer was paused
     * before its first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just the countdowns the
     * system interrupted and not those the user paused.
     */
    private boolean resumeOnStart = false;
    /*Anim CountDownTimer*/
    private ProgressBar progressBar;
    private TextView textView;

    /*Exercise names x call*/
    String ejercicio0Name;
    /**
     * These four values describe the current exercise, and the info screen receives them unchanged
     * as extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /*Ads*/
    private AdView mBottomBanner;
    /*Interstitial Ad*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Builds the whole screen, and the order matters: sharedPref, progressBar, textView and
     * ttsManager must all be assigned before the countdown starts, because its callbacks read
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*Screen Always Portrait*/
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /*Content View*/
        setContentView(R.layout.activity_clase_ejercicio);

        /*Initializations Exercise*/
        ejercicio0Name = getResources().getString(R.string.z03);

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        /*Axc Title*/
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*Gif*/
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the screen works with an empty
        // GIF view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        /*Icon Info*/
        ImageView iconEjercicios = findViewById(R.id.ejer2);
        iconEjercicios.setImageResource(R.drawable.ic_ejercicios);
        iconEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView iconImage = findViewById(R.id.image);
        iconImage.setImageResource(R.drawable.clases_15);

        /*Info Desc*/
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the info screen pauses both the GIF and the countdown; onStop sees isPaused and
        // so does not arm an automatic resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent infoI = new Intent(P2.this, DetailActCls.class);
                infoI.putExtra("titulo", titu);
                infoI.putExtra("desc", des);
                infoI.putExtra("gif", g);
                infoI.putExtra("video", v);
                startActivity(infoI);
            }
        });

        /*Ejercicios Info*/
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Shows the class info dialog and pauses the countdown in the same way as the info screen.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases15NoEquip(P2.this);
            }
        });

        /*Start Ads*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        /*Bottom Banner Ads*/
        if( !getSubscribeItemValueFromPref( SubsActivity.monthlyId ) ) {
            // Reached only when the monthly flag is false or absent; each other branch hides the
            // banner without loading an ad.
            setUpBottomBanner();
        } else if ( !getSubscribeItemValueFromPref( SubsActivity.biyearlyId ) ) {
            mBottomBanner.setVisibility(View.GONE);
        } else if( !getSubscribeItemValueFromPref( SubsActivity.yearlyId ) ) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            mBottomBanner.setVisibility(View.GONE);
        }

        /*Start Ejercicios*/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /*Sound Rutine*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /*String to int*/
        duration = Integer.parseInt("40");

        /*Progress Bar*/
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains in the other direction as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        /*Create TTSManager*/
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /*CountDownTimer*/
        final int millisInFuture = duration * 1000;

        // Counts down 40 000 ms in 100 ms steps; each tick works from the time left, not from
        // elapsed time.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // This is where a pause takes effect: the timer cancels itself here, and
                // timeRemaining keeps the value from the previous tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39 950 ms left shows "39", and the display
                    // reads 0 during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate the progress percentage
                    int progress = (int) ((millisUntilFinished * 100) / (millisInFuture));
                    // Percentage of time left, e.g. 20 000 * 100 / 40 000 = 50; the multiplication
                    // is done in long, so it cannot overflow.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Pausar el contador
                }
            }
            public void onFinish() {
                // The whistle and the spoken name each play only when their settings are on, and
                // both default to on when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                /*TTS Next Exercise*/
                if (sharedPref.getBoolean("voz", true)) {
                    String sDescanso = ejercicioName;
                    ttsManager.initQueue(sDescanso);
                }
                // Reset the progress bar
                progressBar.setProgress(0);

                // Moves to the next step, M2, with no animation; finishAffinity then removes this
                // activity and the ones below it in the task.
                Intent exercise = new Intent(P2.this, M2.class);
                startActivity(exercise);

                /*Transition*/
                overridePendingTransition( 0, 0);

                /*Clear Back Stack*/
                finishAffinity();
            }
        }.start();

        /*Button X Close*/
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown first, then the GIF and countdown pause while it is
                // open.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Share*/
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown and sends the store link as plain text through the system
                // share chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        /*Continuar*/
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*TTS*/
                if (sharedPref.getBoolean("voz", true)) {
                    String sGo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sGo);
                }

                // Start the GIF animation
                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false; // Reanudar el contador

                isCanceled = false;

                // Obtain the remaining time from the previous CountDownTimer
                final long remainingTime = timeRemaining;

                // Create a new CountDownTimer with the remaining time
                if (countDownTimer != null) {
                    // Cancels the old timer, so that two timers cannot both write timeRemaining
                    // and the progress bar.
                    countDownTimer.cancel();
                }
                // Resumes from the saved remainder, e.g. 12 300 ms left after a pause gives a
                // 12.3-second timer.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Update the progress bar
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate the progress percentage
                            int progress = (int) ((millisUntilFinished * 100) / (millisInFuture));
                            // Still divides by the full 40 s, so the bar continues from where it
                            // stopped (12 300 ms gives 30) instead of starting again at 100.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Pausar el contador
                        }
                    }
                    // Does the same as the first timer's finish, so a resumed countdown also ends
                    // in M2.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sDone = ejercicioName;
                            ttsManager.initQueue(sDone);
                        }

                        // Reset the progress bar
                        progressBar.setProgress(0);

                        Intent exercise = new Intent(P2.this, M2.class);
                        startActivity(exercise);

                        /*Transition*/
                        overridePendingTransition( 0, 0);

                        /*Clear Back Stack*/
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*Pausa*/
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the timer stops at its next tick, and timeRemaining keeps
                // that last value for the continue button.
                gifImageView.stopAnimation();

                isPaused = true; // Pausar el contador

                /*TTS*/
                if (sharedPref.getBoolean("voz", true)) {
                    String sPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sPausa);
                }
            }
        });

        //Button Left
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets both flags so that the timer still held by this activity stops at its next
                // tick and onStop does not arm a resume.
                isPaused = true;
                isCanceled = true;

                /*TTS Close */
                if (sharedPref.getBoolean("voz", true)) {
                    String sClase = ejercicio0Name;
                    ttsManager.initQueue(sClase);
                }

                // Goes back to M1 and closes only this activity, unlike the timer's finish, which
                // clears the whole task.
                Intent exercise = new Intent(P2.this, M1.class);
                startActivity(exercise);

                /*Transition*/
                overridePendingTransition( 0, 0);

                finish();
            }
        });

        //Button Right
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips forward to M2 at once, with the same flag handling as the back button.
                isPaused = true;
                isCanceled = true;

                /*TTS Close */
                if (sharedPref.getBoolean("voz", true)) {
                    String sClase = ejercicioName;
                    ttsManager.initQueue(sClase);
                }

                Intent exercise = new Intent(P2.this, M2.class);
                startActivity(exercise);

                /*Transition*/
                overridePendingTransition( 0, 0);

                finish();
            }
        });

        /*For Interstitial*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource, so it can change without editing this code.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new interstitial each time one is closed, so another is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts here; the exit dialog can show the ad only after this request has
        // completed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume runs once; the click goes through the
        // continue button's full resume path, speech included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume; one already paused or
        // canceled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the same confirmation dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request registers DEVICE_ID as a test device before loading the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //////////////////////////////////////////////////////////////////////////

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd and its callbacks are empty, so the banner needs
        // nothing after it loads.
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
        // The banner is found in onCreate and may never have had an ad loaded; pause, resume and
        // destroy are still forwarded to it.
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
     * Builds and shows the exit confirmation dialog as soon as it is constructed; as an inner
     * class it uses the activity's fields and methods directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back only closes the dialog and leaves the countdown
            // paused; continue resumes it.
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            // Opens Cl15Act, and ends this activity after the ad check below.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Cl15Act; this activity is finished at the end.
                    startActivity(new Intent(getApplicationContext(), Cl15Act.class));

                    // The interstitial is shown only to users whose monthly flag is false or
                    // absent.
                    if( !getSubscribeItemValueFromPref( SubsActivity.monthlyId ) ) {
                        mInterstitialAd.show();
                    } else if ( getSubscribeItemValueFromPref( SubsActivity.biyearlyId ) ) {
                        getSubscribeItemValueFromPref( SubsActivity.yearlyId );
                    }

                    // Set before finish() so that any tick still pending cancels the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the continue button on the
            // screen is pressed.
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
