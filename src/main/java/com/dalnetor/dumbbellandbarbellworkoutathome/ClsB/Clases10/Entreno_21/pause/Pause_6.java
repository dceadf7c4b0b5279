/*
 * Runs a 60-second rest screen before the next exercise. It loads the exercise title and
 * description from string resources and an animated GIF from assets, then starts a countdown that
 * updates a text view and a progress bar. When the countdown ends it plays a whistle and speaks
 * the exercise name if those settings are on, then opens MainActivity6. The button handlers, the
 * lifecycle methods and both timers share the isPaused and isCanceled flags. Most handlers only
 * set a flag, and the running timer cancels itself on its next tick; the continue button starts a
 * new timer from timeRemaining. A banner ad is loaded unless the monthly subscription flag is
 * stored, and the interstitial is reloaded each time it is closed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * ejercicio0Name is only spoken by the left arrow. Here it is read from the same string
     * resource as ejercicioName, so both arrows announce the same text.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds. It sets the starting milliseconds and is also the divisor
     * that scales the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by pause, info, share, close and back. isCanceled is set when leaving
     * through an arrow or the exit button. Either flag stops the timer at its next tick, and
     * onStop schedules an automatic resume only when neither is set.
     */
    private boolean isPaused = false, isCanceled = false;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Last remaining time seen by a running tick. The continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in their own private preferences file, apart from the default
     * preferences that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so such a device counts as not subscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_26);
        ejercicioName = getResources().getString(R.string.barra_m3_26);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_26);
        ejercicioGif = "barra_m3_26.gif";
        ejercicioVideo = "ImbwIYYQu18";
        TextView textEjercicio = findViewById(R.id.titulo);
        textEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array. If the asset cannot be read, the exception is
        // swallowed and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView img6 = findViewById(R.id.ejer6);
        img6.setImageResource(R.drawable.ic_ejercicios);
        img6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final locals hold the exercise data for the info listener below.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused before opening the detail screen stops the countdown. Because
                // the flag is already set when onStop runs, onStop does not schedule a resume, so
                // the countdown stays paused until the continue button is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is false the banner is loaded,
        // whatever the other two flags hold. The inner checks only set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide the ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Hide the ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Hide the ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds, parsed from a string.
        String sDuration = "60";
        duration = Integer.parseInt(sDuration);

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 × 1000 gives 60000 ms.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog opens while the countdown is paused; it resumes only through the
                // continue button.
                new DialogInfoClase9Entreno10(Pause_6.this);
            }
        });

        // Ticks every 100 ms, so the label and the bar refresh ten times a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer cancels itself on the next tick after either flag is set.
                if (isPaused || isCanceled){
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing milliseconds by duration × 10 maps the full rest to 100 down to 0.
                    // For example, 60000 / 600 = 100, and 30000 ms gives 50. The seconds label
                    // truncates, so 59999 ms shows 59.
                    int progr = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progr);
                    // This is stored only on running ticks, so after a pause it keeps the last
                    // value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Whistle and voice default to on when the settings were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String activLabel = ejercicioName;
                    ttsManager.initQueue(activLabel);
                }
                progressBar.setProgress(0);
                Intent x = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(x);
                overridePendingTransition(0, 0);
                // finishAffinity() finishes this activity and the ones below it in the task, so
                // pressing back from MainActivity6 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it. Setting isPaused halts the countdown while
                // the dialog is up, and closing the dialog does not resume it.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, so the countdown stays stopped after
                // returning.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue first, when voice is on.
                if (sharedPref.getBoolean("voz", true)){
                    String activLabel = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(activLabel);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last ticked remaining time. The earlier timer is
                // cancelled first, so only the new one runs.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This repeats the tick and finish logic of the first timer. Any change to one
                // must also be made to the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progr = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progr);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String activLabel = ejercicioName;
                            ttsManager.initQueue(activLabel);
                        }
                        progressBar.setProgress(0);
                        Intent x = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(x);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa2 = findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, about
                // 100 ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String activLabel = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(activLabel);
                }
            }
        });

        ImageView imgLeft = findViewById(R.id.left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a pending tick cancels the timer and
                // onStop does not schedule a resume. finish() closes only this activity, unlike
                // the finishAffinity() call when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String activLabel = ejercicio0Name;
                    ttsManager.initQueue(activLabel);
                }
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imgRight = findViewById(R.id.right);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the left arrow, but it opens MainActivity6, the same target as the
                // end of the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String activLabel = ejercicioName;
                    ttsManager.initQueue(activLabel);
                }
                Intent x = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(x);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The interstitial is created with the application context and its unit id from resources.
        // The onAdClosed listener requests a new ad, so one is being loaded again for the next
        // exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The animation runs only while the activity is visible. A countdown paused by onStop is
        // resumed here; one the user paused stays paused.
        gifImageView.startAnimation();
        // Resuming goes through the continue button's handler, so it also speaks the resume cue
        // and restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled directly here because no further ticks are wanted while the
        // screen is hidden. Setting isPaused also makes any tick already queued cancel it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // The back key opens the exit dialog and pauses the countdown, instead of closing the
        // screen.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Every ad request adds DEVICE_ID as a test device. Each request replaces the
        // interstitial's current load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener.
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
        // mBottomBanner is assigned in onCreate. The banner is paused, resumed and destroyed along
        // with the activity, even when it is hidden for subscribers.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //:::::::::::::::::::::::::::::::::::Salir::::::::::::::::::::::::::::::::::::::
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers never need to keep the
         * instance. The close and continue buttons only dismiss it, and the countdown stays paused
         * because every caller has set isPaused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                   // Exit opens the routine screen, shows the interstitial when the monthly flag
                   // is false, and then finishes this screen.
                   Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno21.class);
                   startActivity(intent);
                   if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                       if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                           getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                       }
                   }
             else {
             mInterstitialAd.show();
         }
                   // isCanceled keeps onStop from scheduling a resume while this activity is being
                   // finished.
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
