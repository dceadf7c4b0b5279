/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, an animated
 * GIF read from assets and a 40-second countdown, then starts M12 when the countdown ends. The
 * countdown, the pause, continue, next and previous controls and the lifecycle callbacks all share
 * the isPaused, isCanceled, timeRemaining and resumeOnStart fields. A paused or cancelled timer
 * stops itself on its next tick, and continuing builds a new timer from the last saved remaining
 * time. Whistle and voice cues follow the "pito" and "voz" entries in the default preferences,
 * while subscription flags in a separate preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags, kept apart from the default
     * preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to every ad request built here through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, also used as the divisor in the progress formula of both timers.
     */
    private int duration;

    private TextView textView;

    /**
     * Set by every control that stops the exercise. A running timer checks it on each tick and
     * cancels itself, so pausing takes effect within one tick interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise. Together with isPaused it tells onStop whether a timer was
     * still running.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused. The continuar handler
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart can resume it without the user
     * pressing continue.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when the left button goes back. ejercicioName is used as the title and is spoken when
     * moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @NonNull
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    @NonNull
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A flag that was never stored reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object is the only step after pausing; the running timer
                // stops on its next tick.
                final DialogInfoClases6Nivel2Entreno16 dialogClass = new DialogInfoClases6Nivel2Entreno16(P12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name for the animation. The video string below is passed on unchanged as the
        // "video" extra.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is ignored and the view is left
        // without frames; the rest of onCreate still runs.
        try {
            // The whole asset is read into memory because GifImageView takes its frames as a byte
            // array.
            byte[] bytes =
                    IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer12);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha and replaces its colour with colorRojo.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEjercicio = (ImageView) findViewById(R.id.image);
        imageEjercicio.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is already true when onStop runs for the detail screen, so
                // resumeOnStart stays false and the exercise is still paused on return.
                Intent i = new Intent(P12.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                P12.this.startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Visibility depends only on the monthly flag: when it is true the banner is hidden,
        // otherwise an ad is loaded into it.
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

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this is 40000 ms.
        int ACTIVITY_DURATION = duration * 1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(ACTIVITY_DURATION, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps remaining time to a value from 100 down to 0: 40000 / (40 * 10) = 100,
                    // 20000 / 400 = 50, 399 / 400 = 0.
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so a pause keeps the last live value.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String txtNext = ejercicioName;
                    ttsManager.initQueue(txtNext);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P12.this, M12.class);
                P12.this.startActivity(i);
                P12.this.overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back cannot return into the finished sequence.
                P12.this.finishAffinity();
            }
        }.start();

        ImageView imageViewClose = (ImageView)findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the handler then pauses
                // the exercise.
                final DialogCerrarRutina dialogClass = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare = (ImageView)findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView contin = (ImageView) findViewById(R.id.continuar);
        contin.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the remaining time taken before the old timer is cancelled and
                // replaced.
                long tiempo = timeRemaining;
                // Cancelling first keeps two timers from ticking and writing timeRemaining at the
                // same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it runs for the remaining
                // time only. With duration still 40, the progress formula keeps the bar on the
                // same 100-to-0 scale.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txtNext = ejercicioName;
                            ttsManager.initQueue(txtNext);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P12.this, M12.class);
                        P12.this.startActivity(i);
                        P12.this.overridePendingTransition(0, 0);
                        P12.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer sees it on its next tick and cancels
                // itself, leaving timeRemaining unchanged.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Setting both flags cancels the running timer on its next tick and keeps onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtNext = ejercicio0Name;
                    ttsManager.initQueue(txtNext);
                }
                Intent i = new Intent(P12.this, M11.class);
                P12.this.startActivity(i);
                P12.this.overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this activity.
                P12.this.finish();
            }
        });

        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtNext = ejercicioName;
                    ttsManager.initQueue(txtNext);
                }
                Intent i = new Intent(P12.this, M12.class);
                P12.this.startActivity(i);
                P12.this.overridePendingTransition(0, 0);
                P12.this.finish();
            }
        });

        // Created and loaded for every user; it is shown only from the exit dialog, and only when
        // the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a new ad after each one closes so a later show has one ready.
            @Override public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler: it plays the voice cue, clears both flags
            // and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resumption; a timer that is already
        // paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog. Callers only construct it, because the constructor builds and
     * shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside close it, just like the close icon.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves the exercise paused; it only resumes through the continue control.
            close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Order of steps: close the task's stacked screens, open
                    // Clase6Nivel2Entreno16, show an interstitial to users without the monthly
                    // flag, then mark the exercise cancelled.
                    P12.this.finishAffinity();

                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class);
                    P12.this.startActivity(i);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //Sin anuncio
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Makes any timer still held by this activity cancel itself on its next tick
                    // and stops onStop from scheduling a resume.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behaviour with the exit dialog and pauses the exercise.
        final DialogCerrarRutina dialogClass = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Empty overrides, so load and close events cause no extra actions.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these lifecycle calls from failing if the banner view is absent
        // from the layout.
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
        // A new request is built for each load.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
