/*
 * Runs one timed exercise screen: it shows the exercise's title and looping GIF, counts down 35
 * seconds on a progress bar and timer text, and then moves on to a pause screen. The countdown
 * state is shared through isPaused, isCanceled and timeRemaining. Any control that halts the
 * countdown sets isPaused, and the running timer cancels itself on its next tick; resume builds a
 * fresh timer from the last remembered remaining time. onStop and onStart use resumeOnStart to
 * stop a running countdown while the screen is hidden and restart it on return. Banner and
 * interstitial ads appear unless a subscription flag is stored, and spoken cues and a whistle
 * follow user preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts or leaves the countdown; the running timer checks it on each
     * tick and cancels itself, so a pause takes effect within about one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows or exit); resume clears it, and onStop treats
     * either flag as meaning the countdown must not restart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; resume starts its new timer from
     * this value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences sharedPref;

    /**
     * Separate store for the subscription flags; the voice and whistle settings are read from the
     * default shared preferences instead.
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

    /**
     * Missing keys read as false, so a user with no stored flag is treated as not subscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String valueKey) {
        return getPreferenceObject().getBoolean(valueKey, false);
    }

    public void saveSubscribeItemValueToPref(String valueKey, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(valueKey, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // All exercise data is fixed here: ejercicioGif names an asset file, ejercicioVideo is
        // passed unchanged to the detail screen, and ejercicioNext is what the voice announces
        // when moving forward.
        ejercicioName = getResources().getString(R.string.barra_m3_20);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_20);
        ejercicioGif = "barra_m3_20.gif";
        ejercicioVideo="1FDYUAsPMV8";
        ejercicioNext = getResources().getString(R.string.barra_m3_20);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource((R.drawable.clases_b_09));
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the GIF view takes raw bytes; if opening
            // or reading fails the exception is swallowed, the view stays empty and the countdown
            // still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies for the listener below, taken after the fields are assigned.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imagenDetalle = findViewById(R.id.ejer13);
        imagenDetalle.setImageResource((R.drawable.ic_tool_8));

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving makes the timer cancel itself on its next tick and keeps
                // onStop from setting resumeOnStart, so after returning from the detail screen the
                // user must press resume.
                isPaused = true;
                Intent mIntent = new Intent(MainActivity13.this, DetailActCls.class);
                mIntent.putExtra("titulo", titu);
                mIntent.putExtra("desc", des);
                mIntent.putExtra("gif", g);
                mIntent.putExtra("video", v);
                startActivity(mIntent );

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String etDuration = "35";
        // Countdown length in seconds: 35 here, so the timer below runs for 35000 ms and the
        // progress divisor duration * 10 is 350.
        duration = Integer.parseInt(etDuration);


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is halted through isPaused before the info dialog opens.
                new DialogInfoClase9Entreno7(MainActivity13.this);
            }
        });
        //Bottom Banner Smart AdView
 mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is set the banner is hidden (the inner
        // checks only hide it again), otherwise a banner ad is requested.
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


        // Continuar con la rutina, AKA "Reanudar la rutina".
        ImageView buttonResume = findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The previous timer is cancelled so it cannot keep ticking and reach
                // onCountdownFinish alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the remembered time, e.g. 17500 ms left when paused gives
                // a 17.5 s countdown instead of a fresh 35 s.
                countDownTimer = new CountDownTimer( timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This local shadows the field, so the field is updated through
                            // MainActivity13.this below; the value is the same 0 to 100 progress
                            // as in the first timer.
                            int timeRemaining = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(timeRemaining);
                            MainActivity13.this.timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues are on unless "voz" is stored as false; the same default applies to
                // every spoken cue on this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // Only the flag is set; the timer stops itself on its next tick and timeRemaining
                // keeps the last value for resume.
                isPaused = true;
            }
        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels itself and onStop, which runs as this
                // screen finishes, does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textToSpeak + ejercicioName);
                }
                // Going back opens Pause_13; the forward arrow and the natural end of the
                // countdown both open Pause_14.
                Intent openPauseScreen = new Intent(getApplicationContext(), Pause_13.class);
                startActivity(openPauseScreen);
                overridePendingTransition(0, 0);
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
                    String textToSpeak = getResources().getString(R.string.pausa);
                    // Announces the pause cue followed by the next exercise name, the same words
                    // onCountdownFinish speaks.
                    ttsManager.initQueue(textToSpeak + ejercicioNext);
                }
                Intent openPauseScreen = new Intent(getApplicationContext(), Pause_14.class);
                startActivity(openPauseScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView button = findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // needed afterwards.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; the countdown is paused first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); //Copiar link de tu aplicación en plystore
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Find the progress bar and rotate it 180 to match the design
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is created after the listeners are attached; they only use it on later clicks.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long mls) {
                // While running, each 100 ms tick shows whole seconds (integer division, so 17500
                // ms shows 17) and records mls for resume; once paused or canceled the timer
                // cancels itself instead.
                if (!isPaused && !isCanceled) {

                    // Set the Text View to show the timer
                    textView.setText(String.valueOf(mls / 1000));
                    // Set the progress bar to show time progress
                    int progress = (int) (mls / (duration * 10));
                    // progress = mls / 350, so 35000 ms left gives 100, 17500 gives 50 and the
                    // value reaches 0 at the end, emptying the bar as time runs out.
                    progressBar.setProgress(progress);
                    timeRemaining = mls;
                } else {
                    this.cancel();
                }
            }


            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        //AdMob FullSize

        //Interstitial Ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad whenever one is closed keeps one ready for the next exit through the
        // close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load; show() is only called from the exit button of DialogCerrarRutina.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the resume button's own listener, so the timer is rebuilt from
            // timeRemaining exactly as on a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered; if the user had paused or the screen is being
        // left, returning keeps it stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here instead of on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen; like the close button, it pauses and opens the close
        // dialog.
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the timer reaches zero: it resets the bar, plays the whistle unless "pito" is
     * stored false, announces the next exercise and replaces this screen with Pause_14 without a
     * transition animation.
     */
    private void onCountdownFinish() {
        // Reset the progress when the timer has finished
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Play a sound indication to notify the timer is finished
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            ttsManager.initQueue(textToSpeak + ejercicioNext);
        }
        Intent openPauseScreen = new Intent(getApplicationContext(), Pause_14.class);
        startActivity(openPauseScreen);
        overridePendingTransition(0, 0);
        finish();
    }

    //AdMob Banner
    private void setUpBottomBanner() {




        // The test device id makes that device receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)// Adding test device.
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
        // mBottomBanner is looked up in onCreate; the null check covers a layout without that
        // view, and the banner gets these lifecycle calls even when hidden for subscribers.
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

    //AdMob FullSize

    //Interstitial Ad
    private void requestNewInterstitial() {

        {
            // Same test-device request as the banner, used for each interstitial load.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)// Adding test device.
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

    }

    /**
     * Confirmation dialog for leaving the routine; all work happens in the constructor, which
     * builds, wires and shows the dialog.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);//the user is allowed to cancel the Dialog by pressing BACK or by touching somewhere else on the screen
            // The transparent window background leaves only the layout's own drawing visible
            // around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close and continue only dismiss; the countdown stays paused until resume is
                    // pressed, since the caller set isPaused.
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen; the dialog is dismissed and this activity finished
                    // at the end.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno15.class));
                    //AdMob FullSize
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is not stored.
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop from scheduling a resume while this activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
