/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title and
 * animated GIF, counts down on a text view and a progress bar, and then opens MainActivity4 with
 * an optional whistle and spoken exercise name. Every pause-like control only sets flags. The
 * running timer reads isPaused and isCanceled on each tick and cancels itself, while continue
 * builds a new timer from the saved timeRemaining. onStop and onStart share resumeOnStart to pause
 * when the screen is hidden and resume when it returns. Users whose monthly subscription flag is
 * unset also get a bottom banner and an interstitial on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Names the preference file that holds the subscription flags. It is separate from the default
     * preferences that hold the "pito" and "voz" sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // your device id
    /**
     * Filled once in onCreate. ejercicio0Name is spoken only when moving back, and ejercicioName
     * is spoken on finish or skip forward.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView   textView;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Shared by the timer callbacks and every click handler. isPaused stops the countdown, and
     * isCanceled also marks that the screen is being left, which keeps onStop from scheduling a
     * resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a live tick. It stays 0 until the first tick runs, and continue
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Reads through the application context, so every activity that uses PREF_FILE sees the same
     * flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // se queda en portrait
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //TODO: BARRA
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.barra_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
        ejercicioGif = ("barra_m1_10.gif");
        ejercicioVideo= ("yeTtpNDL0k8");

        //TODO: titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the GIF from assets as raw bytes for GifImageView. An IOException is caught and
        // ignored, so a missing asset leaves the view without animation while the rest of setup
        // continues.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            // load gif bytes into the view
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex) {
        }

        //TODO: tab bar
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final locals capture the four strings for the anonymous listener below.
        final  String titulo1 = ejercicioName;
        final  String desc1 = ejercicioDesc;
        final  String gif1 = ejercicioGif;
        final  String video1 = ejercicioVideo;

        final LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the timer cancel itself on its next tick. Because the
                // flag is already set, onStop will not schedule an automatic resume, so the user
                // presses continue after returning.
                isPaused = true;
                Intent openActivity = new Intent(Pause_4.this, DetailActCls.class);
                openActivity.putExtra("titulo", titulo1);
                openActivity.putExtra("desc", desc1);
                openActivity.putExtra("gif", gif1);
                openActivity.putExtra("video", video1);
                startActivity(openActivity);

            }
        });

        //TODO: si el user es free, no es premium
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is true the banner is hidden,
        // otherwise an ad is loaded into it.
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

        //TODO: tiempo y progreso
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles read below, and
        // both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds. It scales both the start time and the progress formula.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar's direction on screen, so the bar shrinks from the
        // rotated side as the remaining value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TODO: sonido voz
        ttsManager = new TTSManager();
        // Initialised before any handler can queue speech through initQueue.
        ttsManager.init(this);

        //TODO: tiempo
        final long startTimeInMillis = duration * 1000;

        //TODO: info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(Pause_4.this);
            }
        });

        //TODO: TIMER PRINCIPAL
        countDownTimer = new CountDownTimer(startTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, this tick cancels the timer without updating the
                // display or timeRemaining. timeRemaining therefore keeps the last live value for
                // continue.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows "59".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration * 10 = 600, mapping the remaining time onto 0..100:
                    // 60000 ms gives 100 and 30000 ms gives 50.
                    int elapsedMilliSeconds = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(elapsedMilliSeconds);

                    // Guardar el valor restante cuando se pausa el contador
                    timeRemaining = millisUntilFinished;
                } else  {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion the whistle and the spoken exercise name each play only if their
                // toggle is on. Then the bar is emptied and the next screen opens with no
                // transition animation.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String jumpStartText = ejercicioName;
                    ttsManager.initQueue(jumpStartText);
                }
                progressBar.setProgress(0);
                Intent openActivity = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(openActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, not just this screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //TODO: TIMER PAUSA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown while the countdown is paused. Its close and continue
                // buttons only dismiss it, so the timer stays stopped until the continue icon is
                // pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the share chooser, for the same reason as the info button.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView continu = (ImageView) findViewById(R.id.continuar);
        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume when voice is on, then restarts the GIF and clears both
                // flags so the new timer's ticks update the display.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuar el contador con el tiempo restante
                long remainingMilliSeconds = timeRemaining;
                // Cancels the previous timer before replacing it. If continue is pressed while the
                // countdown is still running, two timers would otherwise both tick and both reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Keeps duration at 60 in the progress formula, so the bar stays on the same
                // 0..100 scale as the first run.
                countDownTimer = new CountDownTimer(remainingMilliSeconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int elapsedMilliSeconds = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(elapsedMilliSeconds);

                            //TODO: Guardar el valor restante cuando se pausa el contador
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one plays the whistle under "pito"
                        // and speaks the exercise name under "voz".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String jumpStartText = ejercicioName;
                            ttsManager.initQueue(jumpStartText);
                        }
                        progressBar.setProgress(0);
                        // Same destination and closing behaviour as the first timer's finish.
                        Intent openActivity = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(openActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops only the animation and sets the flag. The timer cancels itself on its next
                // tick, and "pause" is spoken when voice is on.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //TODO: SKIP
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // setting resumeOnStart. The previous exercise's name is spoken, MainActivity3
                // opens, and finish closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String jumpStartText = ejercicio0Name;
                    ttsManager.initQueue(jumpStartText);
                }
                Intent openActivity = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(openActivity);
                Pause_4.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and opens MainActivity4 like onFinish, but without the whistle
                // and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String jumpStartText = ejercicioName;
                    ttsManager.initQueue(jumpStartText);
                }
                Intent openActivity = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(openActivity);
                Pause_4.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial uses the application context and the ad unit id from resources. It is
        // loaded now so it can be ready when the user chooses to exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String AD_UNIT_ID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);
        mInterstitialAd.isLoaded();
        // After each interstitial closes, another load is requested so a fresh ad is ready for the
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after returning from
        // the detail, share or info screens.
        gifImageView.startAnimation();

        // Resumes through a simulated click on continue. This reuses its restart logic, including
        // the spoken resume message, and happens only once per stop because the flag is cleared
        // first.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-paused and later resumed. It is cancelled directly here
        // instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks for confirmation through
        // the close dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ////////////////////// Dialog Cerrar Rutina //////////////////////////
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from the constructor, so callers only need to construct it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog, and the countdown stays
                    // paused.
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout screen first. Then, for users without the monthly flag, it
                    // shows the interstitial before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno16.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                                //ANUNCIOS PREMIUM
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops the countdown on its next tick. The dialog is then
                    // dismissed and this screen finished.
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

    //////////////////// ANUNCIOS //////////////////////////////////////

    private void requestNewInterstitial() {
        // Every request adds DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both banner callbacks are empty.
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner. The null checks guard the case where
            // the AdView is not found in the layout.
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
