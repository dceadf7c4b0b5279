/*
 * Runs the 90-second rest screen between two exercises of a giant-set workout. It shows the coming
 * exercise with its animation, counts down on a text view and a progress bar, and at zero
 * whistles, speaks the exercise name and opens MainActivity10. The pause, info, share, close and
 * back controls set the shared flags isPaused or isCanceled, which each countdown tick checks
 * before cancelling itself. timeRemaining keeps the last ticked value so continue can start a
 * fresh timer from there, and onStop/onStart use resumeOnStart to stop and restart a running
 * countdown around the screen being hidden. Ads load unless the stored monthly subscription flag
 * is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; the running timer only sees it at its next
     * tick and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the left, right or exit controls; together with isPaused
     * it keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Last millisecond value a tick reported, starting at 0. Continue restarts from it, so each
     * pause can give back up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while the screen is hidden after onStop stopped a running countdown; onStart
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Holds the subscription flags; the whistle and voice switches are read from the default
     * shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item_ID) {
        SharedPreferences pref = getPreferenceObject();
        // Missing keys read as false, so a device with no stored flag counts as not subscribed and
        // gets ads.
        return pref.getBoolean(item_ID, false);
    }

    public void saveSubscribeItemValueToPref(String item_ID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item_ID, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means turning the device does not recreate the activity, which would
        // start a new countdown from 90 seconds in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is the third exercise as listed in DialogInfoGiantSet and ejercicioName
        // the fourth. The left button announces the former, while finishing or the right button
        // announces the latter.
        ejercicio0Name = getResources().getString(R.string.man_m1_22);
        ejercicioName = getResources().getString(R.string.barra_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_2);
        ejercicioGif = "barra_m1_2.gif";
        ejercicioVideo = "Pq9ggVDsro4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is caught and the screen runs without the
        // animation.
        try {
            byte[] gifArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer10);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape from its alpha and paints it fully in the red color.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageBG = (ImageView) findViewById(R.id.image);
        imageBG.setImageResource(R.drawable.clases_b_01);

        // Final local copies let the anonymous listener below capture these values.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. Coming back does not resume it,
                // because isPaused is already true when onStop runs, so no resume is armed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // yearly checks set the same GONE again; otherwise an ad is requested into it.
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
        // Banner

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Cuenta atrás
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest lasts 90 seconds, so timerDuration below becomes 90 000 ms.
        duration = Integer.parseInt("90");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating half a turn draws the bar from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts, so the finish announcement and the
        // button phrases can be queued.
        ttsManager.init(this);

        // Ticks come every 100 ms, so the seconds text and the bar update ten times a second.
        long interval = 100;
        final long timerInterval = interval;

        long timerDuration = (duration * 1000);

        // Dialog Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses but never resumes; the user has to tap continue after
                // closing it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_10.this);
            }
        });

        countDownTimer = new CountDownTimer(timerDuration, timerInterval) {
            @Override
            public void onTick(long milisecondsBis) {
                // Pausing takes effect here: flags set elsewhere are seen at the next tick, where
                // the timer cancels itself and leaves timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, e.g. 45 900 ms gives 45.
                    textView.setText(String.valueOf(milisecondsBis / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (milisecondsBis / (duration * 10));
                    // With duration 90 the divisor is 900, so 90 000 ms gives 100 and 45 000 ms
                    // gives 50.
                    progressBar.setProgress(progress);
                    timeRemaining = milisecondsBis;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and voice switches default to true when never set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String userWeekEntreno1 = ejercicioName;
                    ttsManager.initQueue(userWeekEntreno1);
                }
                progressBar.setProgress(0);

                Intent i = new Intent (Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task with
                // the same affinity, so going back from MainActivity10 does not return to this
                // pause.
                finishAffinity();
            }
        }.start();

        // Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused =  true;
            }
        });

        // Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    // This local only holds the spoken resume phrase; the field of the same name
                    // is left untouched.
                    String ejercicioDesc = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioDesc);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining is still 0 if no tick has run yet.
                long milisecondsBis = timeRemaining;
                // Cancelling first keeps two timers from running side by side when continue is
                // tapped while the countdown is still going.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer repeats the original tick and finish logic, starting from the
                // saved remainder.
                countDownTimer = new CountDownTimer(milisecondsBis, timerInterval) {
                    @Override
                    public void onTick(long milisecondsBis) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milisecondsBis / 1000));
                            // The divisor still uses the full 90 seconds, so the bar continues
                            // from where it stopped rather than refilling; e.g. resuming at 30 000
                            // ms shows 33.
                            int progress = (int) (milisecondsBis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milisecondsBis;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String userWeekEntreno1 = ejercicioName;
                            ttsManager.initQueue(userWeekEntreno1);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent (Pause_10.this, MainActivity10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick, and timeRemaining then holds the value
                // continue will resume from.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioDesc = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioDesc);
                }
            }
        });

        // Right- Left
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick and
                // keeps onStop from arming a resume.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String userWeekEntreno1 = ejercicio0Name;
                    ttsManager.initQueue(userWeekEntreno1);
                }
                // Left goes back to MainActivity9 with plain finish(), so unlike the finished
                // countdown it does not close the activities beneath this one.
                Intent i = new Intent (Pause_10.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String userWeekEntreno1 = ejercicioName;
                    ttsManager.initQueue(userWeekEntreno1);
                }
                // Right skips the rest of the pause and opens the same MainActivity10 the
                // countdown would.
                Intent i = new Intent (Pause_10.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is built on the application context. Its onAdClosed listener below
        // loads the next ad, so a later show has a fresh one.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();


        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here so an ad can be ready by the time exit is chosen.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The animation restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so nothing is clicked.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically reuses its restart logic, including its spoken
            // resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that was actually running is stopped and marked to resume; a screen the
        // user paused stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses, and closing that dialog
        // without exiting leaves the countdown paused.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused =  true;
    }

    /**
     * Declared as an inner, non-static class so its listeners can reach the activity's
     * preferences, interstitial, flags and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clase12ActivityEntreno1 is started before the interstitial show and finish()
                    // below.
                    startActivity(new Intent(getApplicationContext(),
                            Clase12ActivityEntreno1.class));

                    // As in onCreate, only the monthly flag matters: with it set nothing is shown,
                    // otherwise the interstitial is asked to show.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // don't show ads
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled stops the countdown at its next tick, so its onFinish cannot open
                    // the next exercise after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Every request, here and for the banner, registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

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
        // Banner resume, pause and destroy follow the activity lifecycle; the null check covers a
        // layout without the banner view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Destroying the banner releases its ad resources when the activity goes away.
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
