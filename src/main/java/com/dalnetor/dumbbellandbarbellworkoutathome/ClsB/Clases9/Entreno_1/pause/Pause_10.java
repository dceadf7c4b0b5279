/*
 * Runs a 60-second countdown before the exercise named by R.string.man_m1_8, with that exercise's
 * gif and controls for info, pause, resume, back, forward, share and close. A CountDownTimer ticks
 * every 100 ms and updates the seconds text, the progress bar and timeRemaining. Any control that
 * halts the screen sets isPaused or isCanceled, and the next tick cancels the timer; continuar
 * builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to pause the screen
 * when it is left and resume it on return. On finish, a whistle and speech play as the preferences
 * allow, then MainActivity10 opens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Holds the length in seconds; it sets the timer length and is also the divisor in the
     * progress formula.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * isPaused is checked on every tick, and any true value stops the running timer at its next
     * tick.
     */
    private boolean isPaused = false;
    /**
     * isCanceled is set when the screen is left through left, right or the exit button, so onStop
     * does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millis from the last tick that ran, and is the starting length for the timer that
     * continuar builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the timer was running; onStart consumes it and resets it
     * to false.
     */
    private boolean resumeOnStart = false;

    /**
     * The subscription flags live in this named file, separate from the default preferences that
     * hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a device with no stored flag counts as unsubscribed and
        // gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the change synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait stops rotation from recreating the activity, which would run
        // onCreate again and start a fresh 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when going back; ejercicioName is shown as the title and spoken
        // on finish or when going forward.
        ejercicio0Name = getResources().getString(R.string.man_m1_5);
        ejercicioName = getResources().getString(R.string.man_m1_8);
        ejercicioDesc  = getResources().getString(R.string.Desc_man_m1_8);
        ejercicioGif = "man_m1_8.gif";
        ejercicioVideo = "92NOG_GGx1Y";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Uses the same asset-to-bytes load as the info dialog; an IOException leaves the gif
        // empty.
        try {
            String ejercicioGifck = ejercicioGif;
            InputStream inputStream = getAssets().open(ejercicioGifck);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //DESCANSO
        ImageView ejer10 =  findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha but replaces its colour with colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //IMAGE
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // These final locals fix the values at this point for the info listener's intent extras.
        final String titulock = ejercicioName;
        final String descck = ejercicioDesc;
        final String gifck = ejercicioGif;
        final String videock = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The gif stops, and isPaused makes the next tick cancel the timer; timeRemaining
                // keeps its value, so continuar can pick up from there.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(Pause_10.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulock);
                myIntent.putExtra("desc", descck);
                myIntent.putExtra("gif", gifck);
                myIntent.putExtra("video", videock);
                startActivity(myIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only monthlyId decides the outcome: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only set GONE again; when it is false an ad is loaded.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "60";
        // duration is always 60, so durationMilliseconds below is 60 * 1000 = 60000, computed in
        // int and then widened to long.
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The rotation draws the bar turned half a turn, so it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // initialize ttsmanager
        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);
        // convert seconds to milliseconds
        long durationMilliseconds = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the screen, but closing it does not resume; the user has
                // to tap continuar.
                new DialogInfoClase9Entreno1(Pause_10.this);

            }
        });

        // create the CountDownTimer
        countDownTimer = new CountDownTimer(durationMilliseconds,100) {
            public void onTick(long millisUntilFinished) {
                // Pausing takes effect here. The timer stops on the first tick after a flag is
                // set, up to 100 ms later, and that tick leaves the text and timeRemaining
                // unchanged.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // millis / (60 * 10) gives a 0–100 share of the full length: 60000 gives 100,
                    // 30000 gives 50, and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // timer is finished
                Boolean pitoBoolean = sharedPref.getBoolean("pito", true);
                if (pitoBoolean) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // voz
                Boolean vozBoolean = sharedPref.getBoolean("voz", true);
                if (vozBoolean) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, unlike left and right, which use finish.
                finishAffinity();
            }
        }.start();

        //BUTTONCERRAR
        ImageView buttonCerrarRut = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrarRut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close does not leave directly; it opens the confirm dialog and pauses the
                // screen.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BUTTONSHARE
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // voz
                Boolean vozBoolean = sharedPref.getBoolean("voz", true);
                if (vozBoolean) {
                    String speakString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume the CountDownTimer from the remaining time
                long timeRemains = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemains, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // duration is still 60, so the bar continues from the same scale where
                            // it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this finish follows "pito" and "voz", then leaves.
                    public void onFinish() {
                        // timer is finished
                        Boolean pitoBoolean = sharedPref.getBoolean("pito", true);
                        if (pitoBoolean) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // voz
                        Boolean vozBoolean = sharedPref.getBoolean("voz", true);
                        if (vozBoolean) {
                            String speakString = ejercicioName;
                            ttsManager.initQueue(speakString);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag and stops the gif; the timer itself stops on its next
                // tick, and timeRemaining holds the value to resume from.
                isPaused = true;

                // voz
                Boolean vozBoolean = sharedPref.getBoolean("voz", true);
                if (vozBoolean) {
                    String speakString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakString);
                }
            }
        });

        //RETROCEDER
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from arming a resume before MainActivity9 opens.
                isPaused = true;
                isCanceled = true;

                // voz
                Boolean vozBoolean = sharedPref.getBoolean("voz", true);
                if (vozBoolean) {
                    String speakString = ejercicio0Name;
                    ttsManager.initQueue(speakString);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //AVANZAR
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward skips the rest of the wait and opens the same MainActivity10 that
                // onFinish opens, but closes only this activity.
                isPaused = true;
                isCanceled = true;

                // voz
                Boolean vozBoolean = sharedPref.getBoolean("voz", true);
                if (vozBoolean) {
                    String speakString = ejercicioName;
                    ttsManager.initQueue(speakString);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERSTITION ADD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and on every return, so the gif also restarts on the first
        // start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continuar listener, which speaks the resume prompt and
            // rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen pauses on stop only while the timer is running; if the user had already
        // paused or left, nothing is armed, and a paused screen stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same confirm dialog as the close icon and
        // pauses the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * As a non-static inner class, it can reach the activity's fields, preference helpers and
     * startActivity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase9ActivityEntreno1 and shows the interstitial only when
                    // monthlyId is false, because the results of the nested checks are not used.
                    // It then sets isCanceled so onStop arms no resume, and finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the close icon and continuar only dismiss the dialog; the timer stays
                    // paused until the screen's continuar control is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Both ad requests carry DEVICE_ID as a test device before loading.
        AdRequest interstitialAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(interstitialAdRequest);
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        AdRequest bottomBannaerAdRequest;
        bottomBannaerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannaerAdRequest);
        // Both listener callbacks are empty, so loading or closing the banner triggers nothing.
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the calls, and the banner's resume, pause and destroy follow the
        // activity's own lifecycle.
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
}
