/*
 * Runs one timed exercise screen. It shows an animated GIF loaded from assets, counts down from a
 * fixed duration, and mirrors the remaining time in a text view and a progress bar. Every control
 * that pauses or leaves the screen sets the shared isPaused and isCanceled flags, and the running
 * CountDownTimer cancels itself on its next tick when it sees them. Resuming always builds a new
 * timer from timeRemaining. When the countdown ends, or the user skips forward or back, the screen
 * hands off to a pause activity and finishes. Subscription flags decide whether the banner and
 * interstitial ads are loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate, before any click or timer callback can
     * run, so the listeners can use it without a null check.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, written on every live tick. The continue button starts its new
     * timer from this value, so it is the only record of progress across a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically. Pauses started by the user leave it false.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. It sets the initial timer span (×1000) and scales the progress
     * bar (×10).
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Holds the subscription flags. This is a separate store from the default preferences that
     * hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Absent keys read as false, so a user with no stored subscription record is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String prod) {
        return getPreferenceObject().getBoolean(prod, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the flag is stored.
     */
    public void saveSubscribeItemValueToPref(String prod, boolean value) {
        getPreferenceEditObject().putBoolean(prod, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.man_m7_15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF from the assets folder into memory for the view. A read failure is
        // swallowed and leaves the view without an animation.
        try {
            byte[] decodedString = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(decodedString);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        //info
        final String tituloActivity = ejercicioName;
        final String descripActivity = ejercicioDesc;
        final String gifActivity = ejercicioGif;
        final String videoActivity = ejercicioVideo;
        ImageView imagen3 = findViewById(R.id.ejer3);
        imagen3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(final View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen stops this activity. Because isPaused is already true
                // at that point, onStop does not schedule an automatic resume, and the user must
                // press continue on return.
                isPaused = true;

                Intent intentImage = new Intent(MainActivity3.this, DetailActCls.class);
                intentImage.putExtra("titulo", tituloActivity);
                intentImage.putExtra("desc", descripActivity);
                intentImage.putExtra("gif", gifActivity);
                intentImage.putExtra("video", videoActivity);
                startActivity(intentImage);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 35. The onCreate timer therefore starts at 35 × 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        ImageView imagen35 = findViewById(R.id.buttonInfoClases);
        imagen35.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The instance is not kept. Constructing it is the whole action, and the countdown
                // stays paused afterwards.
                DialogInfoClase9Entreno4 cdd = new DialogInfoClase9Entreno4(MainActivity3.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the nested biyearly and
        // yearly checks return. The ad is requested only when the monthly flag is false.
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


        // Continue rebuilds the countdown, because a cancelled CountDownTimer is not restarted
        // here. onStart also triggers this button through performClick to resume after the
        // activity was stopped.
        ImageView imagenContinuar = findViewById(R.id.continuar);
        imagenContinuar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long millisUntilFinished = timeRemaining;
                // The old timer is cancelled first. A running timer stops itself on the next tick
                // once isPaused or isCanceled is set, so the pause button takes effect within one
                // 100 ms interval.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps the remaining milliseconds onto 0–100. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue follows the "voz" setting from the default preferences, which is
                // on when never set. The same check guards every announcement in this class.
                if (sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tex);
                }
            }
        });


        ImageView imagenPause = findViewById(R.id.pausa);
        imagenPause.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tex);
                }
                // The timer is not cancelled directly. It sees this flag within one 100 ms tick
                // and cancels itself, leaving timeRemaining at the last displayed value.
                isPaused = true;
            }
        });

        ImageView imagenLeft = findViewById(R.id.left);
        imagenLeft.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the running timer and keeps onStop from scheduling a
                // resume once the activity is finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The backward move announces the current exercise name and goes to Pause_3.
                    // The forward button below announces ejercicioNext and goes to Pause_4,
                    // matching what happens when the countdown ends.
                    ttsManager.initQueue(texto + ejercicio);
                }
                Intent intentPausa = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intentPausa);
                // Passing 0, 0 suppresses the transition animation, so the switch to the pause
                // screen is immediate. finish() then removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView imagenRight = findViewById(R.id.right);
        imagenRight.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(texto + ejercicio);
                }
                Intent intentPausa = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intentPausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView imagenClose = findViewById(R.id.buttonClose);
        imagenClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The animation and the timer are
                // paused while it is open.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imagenShare = findViewById(R.id.buttonShare);
        imagenShare.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                MainActivity3.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The rotation by 180 degrees makes the bar visually drain from the opposite side as
        // progress falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Initialize the TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // Initial countdown with the same tick logic as the continue button. Every 100 ms it
        // either cancels itself because of the flags or updates the text, the bar and
        // timeRemaining.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Runs only when the timer reaches zero without being cancelled, because a paused
                // timer cancels itself before finishing.
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loader = mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a loaded ad is ready for
        // the next exit.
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
        // The flag is cleared before the click, so each stop leads to at most one automatic
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an uninterrupted countdown is suspended here. If the user had already paused or
        // cancelled, nothing is recorded and onStart will not resume.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same exit confirmation as the close button
        // and pauses the workout.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Resets the bar and plays the whistle if "pito" is on or unset. It then announces the next
     * exercise, opens Pause_4 without animation and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(texto + ejercicio);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * All work happens in the constructor. It builds, wires and shows the exit dialog, and the
     * instance itself is never used again.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            //set the custom dialog components - image and buttons
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing through the close icon or Continuar only hides the dialog. The countdown
            // stays paused until the continue control is pressed.
            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Opens the workout list screen before possibly showing the interstitial. The
                    // ad is shown only when the monthly flag is false; any other combination shows
                    // nothing.
                    Intent inten10 = new Intent(getApplicationContext(), Clase13ActivityEntreno11.class);
                    startActivity(inten10);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so onStop will not schedule a resume while
                    // the activity finishes.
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
        // The request registers DEVICE_ID as a test device. Both listener callbacks below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Callback when the
                // ad is loaded
            }

            @Override
            public void onAdClosed() {
                // Callback when the ad
                // is closed
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the lifecycle forwarding in case the layout has no banner view.
        // When subscribed the view exists but is hidden, and it still receives these calls.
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
     * Used both at startup and after each close, so there is at most one load in progress per
     * close event.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
