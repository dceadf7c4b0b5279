/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF read from assets,
 * counts down 35 seconds on a 100 ms tick, and on finish whistles or speaks and opens Pause_8. The
 * countdown state is shared through isPaused, isCanceled and timeRemaining. Pause, info, share,
 * close and back set isPaused, and the timer's next tick sees it and cancels itself. The continue
 * button builds a new timer from the saved timeRemaining. onStop and onStart pause a running
 * countdown and replay that button when the screen returns. The banner and interstitial ads are
 * shown only when none of three subscription flags is set in the MyPrfDB preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Preferences file that holds the subscription flags, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It is used both for the timer's start value and as the progress
     * divisor, so both must use the same unit.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise. A running timer only stops on its next tick
     * after it sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting, so a tick that arrives late cancels instead
     * of writing to views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count shown by a tick while running. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Records that onStop halted a running countdown, so onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so no stored flag means no subscription and ads
     * are shown.
     */
    public boolean getSubscribeItemValueFromPref(String ItemName) {
        SharedPreferences pref = getPreferenceObject();
        // Default value is false in case of SharedPreferences has not been updated yet
        return pref.getBoolean(ItemName, false);
    }

    public void saveSubscribeItemValueToPref(String ItemName, boolean isPurchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes the change synchronously before returning, unlike apply.
        editor.putBoolean(ItemName, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        // Spoken after the pause prompt when the countdown ends or the right button is pressed. It
        // reads the same string resource as the title.
        ejercicioNext = getResources().getString(R.string.man_m3_5);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are captured by the info listener below and passed as extras to the detail
        // screen.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        final ImageView imagentool = findViewById(R.id.ejer7);
        imagentool.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout linearLayout2 = findViewById(R.id.info);
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Halting here means that when the user returns from the detail screen, onStop has
                // already seen isPaused and does not arm resumeOnStart. The countdown stays halted
                // until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultDuration = "35";
        // Fixed at 35 seconds. The default preferences object read just above is not consulted for
        // this value.
        duration = Integer.parseInt(defaultDuration);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno3(MainActivity7.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Comprobar si existe una subscripcion mensual
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //Comprobar si existe una subscripcion bianual
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                //Comprobar si existe una subscripcion anual
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Takes a snapshot of the field at click time, because the anonymous timer below
                // updates the field, not this local.
                long timeRemaining = MainActivity7.this.timeRemaining;

                // Resuming cancels the old timer and builds a new one from the last saved remaining
                // time. That saved time can be up to one 100 ms tick out of date.
                if (countDownTimer != null) {
                    // Stops the previous timer so two timers cannot tick at once and both write to
                    // the label and progress bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same arithmetic as the first timer: 35000 ms divided by 350 gives
                            // 100, and 17500 ms gives 50, so the value falls from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity7.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled state ends this timer from inside its own tick,
                            // and timeRemaining keeps the last running value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice setting defaults to true, so the spoken prompt plays unless it has
                // been turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                // The flag is set only after the spoken prompt is queued. The timer stops on its
                // next tick, within about 100 ms.
                isPaused = true;
            }
        });
        final ImageView btleft = findViewById(R.id.left);
        btleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before finishing so that any tick still pending cancels
                // instead of updating views.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The spoken text joins the pause phrase directly with the exercise name.
                    String toSpeak = pausa + ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0, 0 turns off the enter and exit animations, so the switch to the pause
                // screen is instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView btback = findViewById(R.id.right);
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String toSpeak = pausa + ejercicioNext;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens before the animation stops and the timer pauses. Closing it
                // with either dismiss button leaves the countdown halted until continue is
                // pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Share();
            }

            private void Share() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it visually empty from the other end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Set up before the first timer starts, because onCountdownFinish and the button handlers
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 gives a 35000 ms countdown, shown first as 34 because the label uses integer
        // division by 1000.
        int iTime = duration * 1000;
        long timeInMillis = iTime;

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division by duration * 10 maps the remaining milliseconds onto 0 to
                    // 100. For example, 35000 / 350 = 100 and 349 / 350 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only while running, so after a pause it holds the last shown value
                    // for the continue button.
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
        // When the ad is closed, a new one is requested so another is loaded for the next exit.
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

        // Also runs on the first start, when resumeOnStart is still false, so there only the
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the resume path, including the timer
            // rebuild and spoken prompt, is the same as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
        // Only a countdown that is actually running is marked for auto-resume. An exercise paused
        // by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled directly here, without waiting for the next tick, because
            // ticks are not expected to keep running while the screen is stopped.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses and asks the user through the close
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Resets the bar because the last tick may have shown a value above zero before the timer
        // finished.
        progressBar.setProgress(0);
        // The whistle setting defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;
            String toSpeak = pausa + ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }
        // The end of the exercise leads to the same screen as the right button, Pause_8, and this
        // screen is finished so it is not left on the back stack.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests are built with DEVICE_ID registered as a test device.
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

    @Override
    public void onResume() {
        super.onResume();
        // Null checks cover these lifecycle calls even though the banner is looked up in onCreate.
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
        // The same test device identifier as DEVICE_ID, written out as a literal.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows a modal exit confirmation as soon as it is constructed. The instance itself
     * is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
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
                    // The workout list is started before the interstitial is shown, and this
                    // screen is then finished.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno3.class));

                    //Comprobar si existe una subscripcion mensual
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else {
                        //Comprobar si existe una subscripcion bianual
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        } else {
                            //Comprobar si existe una subscripcion anual
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            } else {
                                // Shown only when none of the three subscription flags is set. The
                                // interstitial listener then requests the next ad after it is
                                // closed.
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the countdown as canceled so a paused timer is not resumed by onStart
                    // while this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog does not restart the countdown. The user still has to
                    // press continue.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
