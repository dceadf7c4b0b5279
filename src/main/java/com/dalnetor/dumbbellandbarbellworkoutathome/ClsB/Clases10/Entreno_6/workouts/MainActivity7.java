/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF and title, counts down 35
 * seconds with a progress bar and spoken cues, then moves on to a pause screen. Control is shared
 * through isPaused, isCanceled and timeRemaining. Each control that halts the exercise only sets a
 * flag, and the running timer cancels itself on its next tick. The continue button then builds a
 * fresh timer from the stored remaining milliseconds. Voice and whistle cues follow the default
 * preferences, while subscription flags in a separate preference file decide whether the banner
 * and the exit interstitial are shown. Moving to a pause screen or exiting the routine calls
 * finish, so this activity does not stay behind on the back stack.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * Passed to every AdRequest built here, so the listed device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Pref
    private SharedPreferences sharedPref;
    /**
     * Name of the private preference file holding the subscription flags; the voice and whistle
     * switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise length in seconds; the first countdown and the progress arithmetic in both timers
     * derive from it.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by each control that halts the exercise; a running timer checks it on every tick and
     * cancels itself, so setting this flag is how pausing works.
     */
    private boolean isPaused = false;
    /**
     * Marks that the exercise was left for good; onStop reads it together with isPaused to decide
     * whether to resume on return.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by onTick; the continue button starts its new timer from this
     * value, so it must be written on every tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so that onStart restarts it once the
     * screen is visible again.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String SubscribeItemKey) {
        // A missing key reads as false, so a user with no stored purchase is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(SubscribeItemKey, false);
    }

    public void saveSubscribeItemValueToPref(String SubscribeItemKey, boolean value) {
        // commit writes synchronously and blocks until the file is written.
        getPreferenceEditObject().putBoolean(SubscribeItemKey, value).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means a rotation does not recreate the activity and restart the
        // countdown from full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        ejercicioNext = getResources().getString(R.string.man_m2_5);

        ImageView p;
        p = findViewById(R.id.image);

        p.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        final GifImageView instructionImage = findViewById(R.id.gifImageView);

        this.gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from the app's assets and handed to the view; if the asset cannot
        // be opened, the exception is swallowed and the screen simply shows no animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            instructionImage.setBytes(bytes);
            instructionImage.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer;
        ejer = findViewById(R.id.ejer7);

        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing here means that when this activity stops for the detail screen, onStop
                // sees isPaused and does not arm resumeOnStart, so the user must press continue on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;

                // Create new Intent
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String string = "35";
        // 35 seconds; changing this value changes both the total countdown and the progress
        // divisor used in onTick.
        duration = Integer.parseInt(string); // Duración en segundos

        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 dialog = new DialogInfoClase9Entreno2(MainActivity7.this);
            }
        });

        //Pref
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the nested biyearly and
        // yearly checks return; an ad is requested only when the monthly flag is false.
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

        // FAB button
        ImageView fab = (ImageView) findViewById(R.id.continuar);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A previous timer may still be running if continue is pressed twice; cancelling
                // it keeps two timers from ticking and writing timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the stored timeRemaining with a 100 ms interval, so the countdown
                // continues from the last tick rather than from the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Actualiza la vista TextView con los segundos restantes
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Dividing by duration*10 gives the time left as a share out of 100: with
                        // 35 seconds the divisor is 350, so 35000 ms gives 100 and 17500 ms gives
                        // 50.
                        int progress = (int) (millisUntilFinished / ((duration * 10)));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // TEXTO A VOZ - 1
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but this listener only runs on a
                    // click, after onCreate has returned.
                    ttsManager.initQueue("" + speech);
                }
            }
        });
        // Pause only sets the flag; the timer stops on its next tick, and timeRemaining keeps its
        // value for the continue button.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue("" + speech);
                }
                // Detener el conteo
                isPaused = true;
            }
        });

        // Goes back to Pause_7; isCanceled stops the running timer and keeps onStop from arming a
        // resume.
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el conteo
                isPaused = true;
                isCanceled = true;
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    String speech = getResources().getString(R.string.pausa);
                    String speechName = ejercicioName;
                    ttsManager.initQueue(speech + speechName);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so going back from the pause screen does not
                // return to a stopped exercise.
                finish();
            }
        });

        // Skips forward to Pause_8, the same destination a finished countdown uses, and announces
        // ejercicioNext.
        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener el conteo
                isPaused = true;
                isCanceled = true;
                boolean isVoice = sharedPref.getBoolean("voz", true);
                if (isVoice) {
                    String speech = getResources().getString(R.string.pausa);
                    String speechName = ejercicioNext;
                    ttsManager.initQueue(speech + speechName);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Close = findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown by its own constructor; the timer stays paused while the
                // user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ShareShare = findViewById(R.id.buttonShare);
        ShareShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as the progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because onCountdownFinish and the buttons all
        // speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Configuración de la cuenta regresiva
        long countdownTime = duration * 1000; // Tiempo total en milisegundos

        // First run of the countdown, started as soon as the screen is created; later runs come
        // from the continue button.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Actualiza la vista TextView con los segundos restantes
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / ((duration * 10)));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Requests a new ad after each close so that a later show has one loaded.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop always stops it.
        gifImageView.startAnimation();
        // performClick reuses the continue button's logic, resuming from timeRemaining and
        // speaking the continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is remembered for resuming; a screen the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and the countdown pauses behind the
        // dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the timer reaches zero. It empties the bar, plays the whistle and the voice cue
     * if their preferences are on (both default to true), then replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean isSound = sharedPref.getBoolean("pito", true);
        //PITO
        if (isSound) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean isVoice = sharedPref.getBoolean("voz", true);
        if (isVoice) {
            String speech = getResources().getString(R.string.pausa);
            String speechName = ejercicioNext;
            ttsManager.initQueue(speech + speechName);
        }

        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Banner ad request; the listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();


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

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor, so creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; the timer stays paused until the user
            // presses continue on the exercise screen.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the routine's screen; users whose monthly flag is false also see
                    // the interstitial.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno6.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from arming an automatic resume while the activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed along with the activity.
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

    private void requestNewInterstitial() {
        // Same test-device request as the banner; sent once from onCreate and again after every
        // interstitial closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
