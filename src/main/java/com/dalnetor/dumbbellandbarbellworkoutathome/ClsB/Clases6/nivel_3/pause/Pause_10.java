/*
 * Counts down the rest before the next exercise while showing that exercise's name, GIF and a link
 * to its detail page, then whistles, speaks the name and opens MainActivity10. Every tick stores
 * the time left in timeRemaining. Pausing works by having the next tick cancel its own timer, so
 * continuing needs a fresh timer built from that stored value. onStop and onStart use the same
 * route to hold the count while the screen is hidden. Subscription flags in a private preference
 * file decide whether ads appear, while the whistle and voice choices come from the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Ninety-second rest screen between MainActivity9 and MainActivity10, showing the upcoming
 * barra_m9_2 exercise. One countdown runs at a time and is stopped through the isPaused and
 * isCanceled flags, or cancelled when continue replaces it or the screen stops.
 */
public class Pause_10 extends AppCompatActivity {

    /**
     * Every ad request built in this class registers this value as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is the exercise before this pause and is spoken only by the back arrow.
     * ejercicioName is the upcoming exercise, spoken when the countdown ends or the forward arrow
     * is pressed.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * The rest length in seconds. It sizes the first timer and is also the base of the progress
     * divisor in every tick, including those of restarted timers.
     */
    private int duration;
    /**
     * The last value seen by a tick that was not paused; every restarted timer starts from it.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it had to interrupt a running countdown, so that onStart knows to
     * resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Each tick checks both flags and cancels its own timer if either is set. onStop schedules a
     * resume only when neither flag is set.
     */
    private boolean isPaused = false, isCanceled = false;

    /**
     * Subscription flags live in this file, separate from the default preferences that hold "pito"
     * and "voz". Mode 0 is MODE_PRIVATE.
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
     * A missing key reads as false, so a device with no saved purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m9_12);
        ejercicioName = getResources().getString(R.string.barra_m9_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_2);
        ejercicioGif = "barra_m9_2.gif";
        ejercicioVideo = "47O2YtExQQg";


        final TextView tituloTxtV = (TextView) findViewById(R.id.titulo);
        tituloTxtV.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory. If opening or reading fails, the view is left
            // without animation and the screen still builds.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and fills it with red.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // These final locals fix the values at this point for the detail listener, which sends
        // them to DetailActCls as the titulo, desc, gif and video extras.
        final String titu, des, gif, video;
        titu = ejercicioName;
        des = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout ejercicioDetail = (LinearLayout) findViewById(R.id.info);
        ejercicioDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because the count is paused before the detail screen opens, onStop finds
                // isPaused already set and schedules no resume. The count then waits for continue
                // on return.
                isPaused = true;
                Intent i = new Intent(Pause_10.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag changes the outcome. When it is true, every branch hides the
        // banner; when it is false, the banner loads whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(AdView.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(AdView.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(AdView.GONE);
                }
            }
        } else
            setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parse gives 90, so durationMs below is 90000, which fits easily in an int before
        // widening to long.
        duration = Integer.parseInt("90");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it shrinks from the opposite end as
        // progress drops.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMs = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first keeps the countdown from running out while the info dialog is
                // open. Closing that dialog does not resume the count.
                DialogInfoGiantSet classActInfo = new DialogInfoGiantSet(Pause_10.this);
            }
        });

        countDownTimer = new CountDownTimer(durationMs, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer cancels itself from inside the tick rather than from the button. As a
                // result, timeRemaining keeps the last value written before the flag was set.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division shows whole seconds rounded down; for example, 89950 ms
                    // displays 89.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns the time left into a percentage. With
                    // duration 90 the divisor is 900, so 90000 ms gives 100, 45000 gives 50 and
                    // 899 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both the whistle and the voice default to on when the user has never changed the
                // setting.
                boolean consigna = sharedPref.getBoolean("pito", true);
                if (consigna == true)
                    SoundPool.playWhistle(getApplicationContext());
                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak == true) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities of the same
                // affinity beneath it in the task. Back from MainActivity10 therefore does not
                // return to this pause or to earlier steps.
                Pause_10.this.finishAffinity();

            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog appears right away, and the countdown stops at its next
                // tick because isPaused is set. Dismissing the dialog without leaving keeps the
                // count paused until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the count like the other overlays do. onStop then sees isPaused
                // and leaves the count waiting for continue.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView keepButton = (ImageView) findViewById(R.id.continuar);
        keepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while the count is still running also restarts it. The old
                // timer is cancelled and a new one starts from the last recorded tick, so the old
                // one does not keep counting beside it.
                boolean share = sharedPref.getBoolean("voz", true);
                if (share == true) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                long timerLeft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer's total is timerLeft, but its progress still divides by duration *
                // 10, so the bar carries on from where it stopped. For example, resuming at 40000
                // ms shows 44 and counts down from there.
                countDownTimer = new CountDownTimer(timerLeft, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows "pito" and "voz".
                    public void onFinish() {

                        boolean consigna = sharedPref.getBoolean("pito", true);
                        if (consigna == true)
                            SoundPool.playWhistle(getApplicationContext());
                        boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                        if (shouldSpeak == true) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }


                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        Pause_10.this.finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The timer cancels itself on its next tick, and
                // timeRemaining then holds the value that continue resumes from.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean share = sharedPref.getBoolean("voz", true);
                if (share == true) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from scheduling a resume while this screen goes away. finish() closes only this
                // screen, unlike the finishAffinity used when the countdown ends.
                isPaused = true;
                isCanceled = true;
                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak == true) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent i = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonForward = (ImageView) findViewById(R.id.right);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the back arrow, but this one announces and opens the
                // upcoming exercise instead of the previous one.
                isPaused = true;
                isCanceled = true;
                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak == true) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent i = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is built on the application context and loaded ahead of time, so
        // loading can finish before the exit path in DialogCerrarRutina shows it.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // load a fresh interstitial once the current one is closed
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
        // Returning from another screen restarts the gif; a countdown paused by onStop resumes,
        // one the user paused stays as isPaused left it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which speaks its resume message if voice is
            // on and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running count is held here so that onFinish cannot fire and open MainActivity10 while
        // this screen is not visible. resumeOnStart tells onStart to restart it; a count that is
        // already paused or cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation instead of leaving, and it pauses the count the same
        // way the close icon does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Reached only when the monthly flag is false. Both listener callbacks are empty, so load and
     * close events have no effect here.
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
        // Forwards the screen's lifecycle to the banner, so its work pauses and resumes with the
        // screen and its resources are released on destroy.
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
     * A confirmation dialog for leaving the workout. It is created only for its constructor's
     * effect of building and showing the dialog, and it holds no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog. The count stays paused,
                    // because whoever opened the dialog set isPaused, until continue is pressed.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens the level list and shows an interstitial only when the monthly
                    // flag is false. It then sets isCanceled, so any tick still pending cancels
                    // its timer, and closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else
                        mInterstitialAd.show();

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
