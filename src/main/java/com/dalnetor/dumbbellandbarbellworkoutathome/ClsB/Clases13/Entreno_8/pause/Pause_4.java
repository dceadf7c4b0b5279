/*
 * Runs a 60-second rest countdown before the next exercise: it shows that exercise's title and
 * looping GIF, counts down in text and on a progress bar, then whistles and speaks the name if
 * those settings are on and opens MainActivity4. The pause, info, close, share and back actions
 * only set isPaused; the running timer cancels itself on its next 100 ms tick and keeps the last
 * remaining time in timeRemaining. The continue icon starts a new timer from that value. onStop
 * and onStart reuse that click through resumeOnStart. Subscription flags in a private preference
 * file decide whether ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Spoken when the left arrow returns to MainActivity3, while ejercicioName is spoken for
     * MainActivity4 and at the end of the countdown.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    private ProgressBar progressBar;
    /**
     * First holds the title view, then onCreate points it at the timer readout, so after setup
     * only the timer text is updated through it.
     */
    private TextView textView;
    // Interstitial banner
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;


    // Bottom banner
    private AdView mBottomBanner;
    /**
     * Any true value makes the running timer cancel itself on its next tick.
     */
    private boolean isPaused =false;
    /**
     * Set when the screen is left for good, so onStop does not schedule a resume.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last tick, the starting point for any resumed countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when it
     * resumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription flags, separate from the default preferences that hold the whistle
     * and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored subscription gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks until the flag is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, used both for the start time and as the divisor of the progress
     * value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);




        ejercicio0Name = getResources().getString(R.string.barra_m1_3);
        ejercicioName = getResources().getString(R.string.barra_m1_14);




        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_14);
        ejercicioGif = "barra_m1_14.gif";
        ejercicioVideo="GunhvoHyarM";


        textView=(TextView)findViewById(R.id.titulo);
        textView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory as bytes for the view; if the asset cannot be opened,
        // the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imageView=(ImageView)findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and fills it with the red color.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView2=(ImageView)findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_09);
        // Final local copies let the anonymous listener below capture fixed values.
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;


        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen; because isPaused is already true when onStop
        // runs, no automatic resume is scheduled, and the countdown stays paused on return until
        // continue is tapped.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; otherwise it is hidden,
        // whatever the other two flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }


        TextView textView1=(TextView)findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);






        /*
         * We need to get preferences first
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration to be converted to the total number of milliseconds
        duration = Integer.parseInt("60");

        /*
         * Begin setting up our countdown timer
         */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn turned by 180 degrees, so its fill shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // One speech helper serves the whole screen, and every spoken cue below goes through
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Convert to milliseconds
        final long mSecondsRemaining = (long) (duration * 1000);

        ImageView buttonInfo=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno1 dialogInfoClase9Entreno13 = new DialogInfoClase9Entreno1(Pause_4.this);

            }
        });

        // The start time is duration * 1000, 60 000 ms, and a tick is requested every 100 ms.
        countDownTimer = new CountDownTimer(mSecondsRemaining, 100) {

            // Progress is millis / (duration * 10), that is millis / 600, so it reads 100 at 60
            // 000 ms, 50 at 30 000 ms and 0 near the end; the text shows whole seconds by integer
            // division.
            public void onTick(long millisUntilFinished) {
                // Pausing is cooperative: the timer keeps running until this check sees a flag and
                // calls cancel(), so timeRemaining keeps the value of the last unpaused tick.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // note : not well precision in value
                    progressBar.setProgress((int) (millisUntilFinished / (duration*10)));
                    timeRemaining = millisUntilFinished;

                }
                else cancel();
            }

            public void onFinish() {
                // Both settings default to true when absent from the default preferences, so
                // whistle and voice are on until switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoALeer = ejercicioName;
                    ttsManager.initQueue(textoALeer);
                }

                progressBar.setProgress(0);

                Intent startIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(startIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the next exercise screen starts with this screen and the ones
                // before it closed.
                finishAffinity();

            }



        }.start();
        ImageView imageViewBtnCerrar = (ImageView) findViewById(R.id.buttonClose);
        imageViewBtnCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Building the dialog shows it at once. The countdown is paused, and choosing
                // continue in the dialog does not restart it.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView imageViewBtnShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewBtnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Sharing pauses the countdown, and returning from the chooser leaves it paused
                // until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        ImageView imageView1 = (ImageView) findViewById(R.id.continuar);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached from onStart through performClick, so an automatic resume speaks
                // the resume phrase too.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoALeer = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoALeer);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                // Resumes from the last stored tick; timeRemaining is 0 until the first tick has
                // run.
                long mSecondsRemaining = timeRemaining;

                // The old timer is cancelled first so that two timers never write the text, the
                // bar and timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so an interrupted rest ends with
                // the same whistle, speech and move to MainActivity4.
                countDownTimer = new CountDownTimer(mSecondsRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // note : not well precision in value
                            progressBar.setProgress((int) (millisUntilFinished / (duration*10)));
                            timeRemaining = millisUntilFinished;

                        }
                        else cancel();
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_4.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoALeer = ejercicioName;
                            ttsManager.initQueue(textoALeer);
                        }

                        progressBar.setProgress(0);

                        Intent startIntent = new Intent(Pause_4.this, MainActivity4.class);

                        startActivity(startIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }



                }.start();

            }
        });


        ImageView imageView2pausa = (ImageView) findViewById(R.id.pausa);

        imageView2pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoALeer = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoALeer);
                }
            }
        });


        ImageView imageViewleft = (ImageView) findViewById(R.id.left);

        imageViewleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // scheduling a resume while this screen finishes.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoALeer = ejercicio0Name;
                    ttsManager.initQueue(textoALeer);
                }

                Intent startIntent = new Intent(Pause_4.this, MainActivity3.class);

                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewright = (ImageView) findViewById(R.id.right);

        imageViewright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity4, the same screen
                // the countdown opens on finish.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoALeer = ejercicioName;
                    ttsManager.initQueue(textoALeer);
                }

                Intent startIntent = new Intent(Pause_4.this, MainActivity4.class);

                startActivity(startIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /*
         * Set up interstitial banner
         */
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        // An interstitial is prepared here but shown only from the exit dialog, and only when the
        // monthly flag is false.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed interstitial triggers a new load, so another one is ready for a
                // later show.
                requestNewInterstitial();

            }

        });
        requestNewInterstitial();





    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, by replaying the continue tap with its
        // speech and new timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user had already paused or left is not marked for resume, so it
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {


        // Back never leaves directly: it pauses the countdown and asks through the exit dialog.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner has no behavior of its own beyond loading.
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
        // Passes the activity's lifecycle on to the banner view so it pauses, resumes and releases
        // along with the screen.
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
     * Creating an instance builds and shows the exit dialog; the instance itself is kept by no
     * one.
     */
    private class  DialogCerrarRutina {

        private  DialogCerrarRutina(Context context) {


            Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // countdown paused.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);



            ImageView cerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) mDialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the workout's main screen, shows the interstitial when the monthly
                    // flag is false, then finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    startActivity(intent);
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                    // Marks the screen as left so that onStop, which follows finish, does not set
                    // resumeOnStart.
                    isCanceled=true;

                    mDialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the continue icon on the
            // screen is tapped.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    mDialog.dismiss();
                }
            });


            mDialog.show();

        }
    }
}
