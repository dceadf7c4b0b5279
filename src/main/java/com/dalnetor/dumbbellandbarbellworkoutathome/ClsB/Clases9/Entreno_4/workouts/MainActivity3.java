/*
 * Runs one timed exercise screen in a workout sequence: it shows an animated GIF and a title,
 * counts down 35 seconds with a text timer and a progress bar, then moves on to a rest screen.
 * Every control shares two flags, isPaused and isCanceled: buttons and lifecycle events set them,
 * and the running timer reads them on its next tick and cancels itself, keeping the time left in
 * timeRemaining. The continue button, and onStart after onStop, rebuild a timer from that saved
 * time. Speech and whistle cues follow the "voz" and "pito" default preferences, and ads appear
 * unless a monthly subscription flag is stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state between ticks in fields, because each timer object only lives until it
 * is cancelled or finishes.
 */
public class MainActivity3 extends AppCompatActivity {

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Exercise length in whole seconds; both timers also use it to scale the progress bar to a 0
     * to 100 range.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stops ticking without leaving the screen; the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer that is still ticking stops and onStop does
     * not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, written on every tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and cleared by onStart once it has resumed
     * it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Holds the subscription flags, apart from the default preferences that hold the voice and
     * whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";



    /*
     *  Preference Helper Method
     *
     * */

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored purchase counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously before returning; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // All exercise content is fixed here; ejercicioNext names the exercise that follows and is
        // spoken when the screen moves forward.
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext= getResources().getString(R.string.man_m7_15);


        ImageView fondoImagemejercicio = findViewById(R.id.image);
        fondoImagemejercicio.setImageResource(R.drawable.clases_b_09);


        TextView exerciseTextView = findViewById(R.id.titulo);
        exerciseTextView.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes a byte array; on
        // IOException the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous info listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing lets the running timer cancel itself on its next tick while the detail
                // screen is open; the user resumes with the continue button.
                isPaused=true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);


        // Fixed at 35 seconds, which gives 35000 ms for the first timer below.
        String selectedTime = "35";
        duration = Integer.parseInt(selectedTime);


        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClase9Entreno4(MainActivity3.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only when it is false does setUpBottomBanner load an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // disabled ads here
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // disabled ads here
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // disabled ads here
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        //botones de imagenes, dibujo de botones


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from ticking at once and writing
                // the same views.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but it starts from the saved remaining time
                // instead of the full duration.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 maps the remaining milliseconds onto 0 to
                            // 100: with duration 35 the divisor is 350, so 35000 ms gives 100,
                            // 17500 gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is only assigned later in onCreate, but clicks arrive after onCreate
                // has returned, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String iniciar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(iniciar);
                }
            }
        });


        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Only the flag is set; the timer stops itself on its next tick, and timeRemaining
                // keeps the last value shown.
                isPaused = true;
            }
        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the timer stops and onStop schedules no resume before
                // finish runs.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String back = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(back + name);
                }
                // The back arrow goes to Pause_3 and speaks the current exercise; the forward
                // arrow and a finished countdown go to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so returning from the pause
                // screen does not land here.
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String back = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(back + name);
                }
                // Same destination and speech as a finished countdown, but without the whistle.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView closeImageView = findViewById(R.id.buttonClose);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by the constructor; pausing keeps the clock still
                // while it is open.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }

        });


        ImageView shareImageView = findViewById(R.id.buttonShare);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses first because the chooser covers the screen; the countdown waits for
                // continue afterwards.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });




                //progressbar, animacion de barcon movimiento, informacion del tiempo


        progressBar = findViewById(R.id.progressBar);
        // The bar's progress falls from 100 to 0, and the rotation makes it drain toward the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 is computed as an int and widened to 35000L.
        long timeInMillis = duration * 1000;

        // The first run ticks every 100 ms, so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Setting isPaused or isCanceled stops a countdown on this screen: the timer checks
                // them on each tick and cancels itself.
                if (isPaused || isCanceled) {
                    cancel(); // Detener el temporizador cuando isPaused o isCanceled se vuelvan true
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested after each close so that a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial, which the exit button in the close dialog may
        // show.
        requestNewInterstitial();

    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts here, and a countdown onStop paused resumes through the continue button.
        gifImageView.startAnimation();
        // performClick reuses the continue handler, which rebuilds the timer from timeRemaining
        // and speaks its cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had paused it, it stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the flag to be read on a later tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    /**
     * Each instance builds and shows a fresh dialog in its constructor; no reference is kept, so
     * callers only construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it, and the timer stays paused until the continue
            // button is pressed.
            dialog.setCancelable(true);

            // Make the dialog background transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Set the custom layout for the dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeImageView = dialog.findViewById(R.id.buttonCerrar);
            Button exitButton = dialog.findViewById(R.id.buttonSalir);
            Button continueButton = dialog.findViewById(R.id.buttonContinuar);

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens the workout's class screen and finishes this one, so the
                    // countdown is abandoned, not paused.
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno4.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false; with the flag
                    // true nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    // Marks the screen as cancelled so a timer still ticking stops before finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the on-screen continue button
                    // resumes it.
                    dialog.dismiss(); // Dismiss the dialog
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog instead of leaving, and pauses the countdown while it
        // is shown.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    /**
     * Called from onFinish of whichever timer ran last, the first one or one rebuilt by continue.
     */
    private void onCountdownFinish() {
        // Sets the bar to empty, because the last tick may have left a small value such as 1.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" is stored as false; a missing key counts as on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String back = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(back + name);
        }
        // Moves forward to Pause_4 with no transition animation and removes this screen.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Loads the bottom banner for unsubscribed users; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
        // The null check guards the lifecycle forwarding below, which otherwise passes straight to
        // the banner.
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
     * Called once from onCreate and again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
