/*
 * Runs one timed exercise screen: it shows a looping GIF from assets, counts down from 35 seconds
 * on a reversed progress bar and a text timer, then plays a whistle and spoken cue and hands off
 * to the Pause_8 rest screen. Pause, resume, skip, close, info and share buttons all work through
 * the shared isPaused, isCanceled and timeRemaining fields, which the countdown checks on each 100
 * ms tick. Subscription flags read from a private preference file decide whether the banner and
 * exit interstitial are shown. Voice and whistle cues are switched by the "voz" and "pito" keys in
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity   {
    /**
     * Name of the private preference file that holds one boolean per subscription item id; it is
     * separate from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(MainActivity7.PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(MainActivity7.PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }
    /**
     * commit() writes synchronously, so a flag saved here is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }


    /**
     * Exercise data set once in onCreate and captured by the info, skip and finish handlers;
     * ejercicioGif is an asset file name, not a resource id.
     */
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioNext;

    private GifImageView gifImageView;


    private TextView textView;
    private ProgressBar progressBar;
    private int duration; // en segundos!
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Setting isPaused or isCanceled does not stop the timer by itself; the running countdown
     * cancels itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied on every live tick so the continue button can start a fresh
     * countdown from that point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;


    private InterstitialAd mInterstitialAd;


    private AdView mBottomBanner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        ejercicioName = this.getResources().getString(R.string.man_m3_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = this.getResources().getString(R.string.man_m3_5);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final TextView mTituloText = (TextView) findViewById(R.id.titulo);
        mTituloText.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory as bytes, because the view plays from a byte array
        // rather than from a stream.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView mMaxIterationsText;
        mMaxIterationsText = (ImageView) findViewById(R.id.ejer7);
        mMaxIterationsText.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoani = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen marks the workout as paused, so the countdown stops on its
        // next tick while the other screen is on top.
        infoani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);


            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The same 35 is used as the starting time in milliseconds (reps * 1000) and as the
        // divisor base in the progress formula.
        final Integer reps = Integer.parseInt("35");
        duration = reps;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity7.this);
            }
        });





        // The banner is hidden when the monthly subscription flag is stored true; otherwise
        // setUpBottomBanner loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the workout: any existing timer is cancelled before a new one is built from
        // timeRemaining, so two timers never tick at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first countdown in onCreate, but starting from the saved
                // remainder instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Converts the remaining time to a percentage of the full duration:
                            // with duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished; // Actualizamos el tiempo restante

                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // Voice cues default to on when the "voz" key has never been written.
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String reps_2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reps_2);
                }


            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only raises the flag; the running timer cancels itself on its next tick, and
        // timeRemaining keeps the last value that was shown.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();


                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String rep = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(rep);
                }


                isPaused = true;

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        // Skipping backwards sets both flags so the timer cancels itself and onStop will not arm
        // an automatic resume, then replaces this screen with Pause_7 without a transition
        // animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String nombre = getResources().getString(R.string.pausa);
                    String descanso = ejercicioName;
                    ttsManager.initQueue(nombre + descanso);
                }



                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        // Skipping forwards follows the same steps as the back button but goes to Pause_8, the
        // screen the countdown also reaches when it finishes.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String nombre = getResources().getString(R.string.pausa);
                    String descanso = ejercicioNext;
                    ttsManager.initQueue(nombre + descanso);
                }


                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // The close dialog pauses the workout; if the user picks continue instead of leaving, the
        // timer stays stopped until the continue button is pressed.
        ImageView Buttonclose = (ImageView) findViewById(R.id.buttonClose);
        Buttonclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        // Sharing pauses the workout first, because the chooser covers this screen.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The rotation makes the bar drain in the opposite direction as progressValue falls
        // towards zero.
        progressBar.setRotation(180f); // Girar 180 grados
        textView = findViewById(R.id.timer);


        // The speech manager is created here, after the click listeners are set up; the handlers
        // call it only when a button is clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // 35 * 1000 gives a 35000 ms countdown that ticks every 100 ms.
        long initialTime = reps * 1000;
        countDownTimer = new CountDownTimer(initialTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a flag is set, this cancels the timer without saving the time, so
                // timeRemaining keeps the value from the last live tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    timeRemaining = millisUntilFinished; // Actualizamos el tiempo restante

                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // The interstitial is loaded straight away and loaded again each time it is closed, so one
        // is ready when the exit dialog wants to show it.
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
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's click handler, so the timer is rebuilt
            // from timeRemaining and the voice cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }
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
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called only from a timer's onFinish; it zeroes the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, then moves to Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Restablecer el progreso a cero

        boolean sound1 = sharedPref.getBoolean("pito", true);
        if (sound1) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean sound2 = sharedPref.getBoolean("voz", true);
        if (sound2) {
            String nombre = getResources().getString(R.string.pausa);
            String descanso = ejercicioNext;
            ttsManager.initQueue(nombre + descanso);
        }


        // finish() removes this screen, so going back from the rest screen does not return to a
        // finished countdown.
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Loads the bottom banner; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
            @Override
            public void onAdLoaded() {

            }
        });

    }





    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Builds a fresh request each time; it is called once from onCreate and again whenever the
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens the workout list screen, shows the interstitial unless the monthly
            // subscription flag is true, and then finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno14.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }


                        }
                    } else {
                        mInterstitialAd.show();

                    }

                    // Setting isCanceled stops the countdown and keeps onStop from arming an
                    // automatic resume while the screen is closing.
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
