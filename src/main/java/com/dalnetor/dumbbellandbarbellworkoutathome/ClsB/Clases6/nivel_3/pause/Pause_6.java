/*
 * Runs a ten-second rest countdown before the next exercise of a workout sequence. It shows the
 * upcoming exercise's title, looping GIF and a rotated progress bar, then opens MainActivity6 when
 * the count ends. Each timer tick reads the shared isPaused and isCanceled flags, so any control
 * that holds or leaves the screen sets a flag and the next tick cancels the timer. Resuming, by
 * the continue button or by onStart after a stop, replaces the timer with a new one for
 * timeRemaining. Whistle and voice cues follow the "pito" and "voz" default preferences, while ads
 * depend on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Registered as a test device in every ad request, for both the bottom banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Holds the subscription flags; it is separate from the default preferences that hold the pito
     * and voz sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Pause length in seconds; the progress divisor is built from it too, so changing it rescales
     * both the timer and the bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * isPaused holds the countdown until continue clears it; isCanceled marks that the screen is
     * being left, so no tick may go on and onStop must not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Only onTick updates this, so it can lag the true remaining time by up to one 100 ms
     * interval; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * A resume replaces the timer instead of reusing it; only the newest instance is kept here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes once; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is the private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread and returns whether the write succeeded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * ejercicioName is the exercise this pause leads into and is spoken on finishing or skipping
     * forward; ejercicio0Name is spoken only when going back to MainActivity5.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m9_7);
        ejercicioName = getResources().getString(R.string.man_m9_12);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_12);
        ejercicioGif = "man_m9_12.gif";
        ejercicioVideo = "Vu5Zn145tYw";

        TextView name = this.findViewById(R.id.titulo);
        name.setText(ejercicioName);

        this.gifImageView = this.findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the GIF view stays empty; the
        // countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer6 = findViewById(R.id.ejer6);

        ejer6.setImageResource(R.drawable.ic_ejercicios);

        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_06);

        // AQUI VARIABLES

        // Nombre
        final String titulo = ejercicioName;
        // Texto
        final String desc = ejercicioDesc;
        // GifImage
        final String gif = ejercicioGif;
        // VideoID
        final String video = ejercicioVideo;

        LinearLayout info = this.findViewById(R.id.info);

        // Opening the detail screen pauses the countdown without arming resumeOnStart, so on
        // return it stays paused until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(Pause_6.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; when it is true the banner is
        // hidden whatever the other two flags hold.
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

        TextView pausa = findViewById(R.id.textPausa);

        pausa.setText(R.string.preparate);

        // The pito and voz switches live here and both read as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_6.this);

        String defQuantity = "10";

        // Parsed from a fixed string, so the pause always lasts 10 seconds.
        duration = Integer.parseInt(defQuantity);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the timer starts, since onFinish and several buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        // 10 seconds gives 10,000 ms; the product is computed as an int and widened to long on
        // assignment.
        long millisInput = duration * 1000;

        ImageView buttonInfoRutinas = this.findViewById(R.id.buttonInfoClases);
        buttonInfoRutinas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The info dialog pauses the countdown, and nothing in this handler resumes it.
                isPaused = true;

                DialogInfoGiantSet cdd = new DialogInfoGiantSet(Pause_6.this);
            }
        });

        // Counts down from 10,000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(millisInput, 100) {

            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer cancels itself on its next tick, at most 100 ms
                // later, and never reaches onFinish.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 7,350 ms remaining shows as 7.
                    textView.setText(String.valueOf("" + millisUntilFinished / 1000));

                    // duration * 10 is 100 for a 10 s pause, so progress is the remaining time in
                    // hundredths of the whole: 7,350 / 100 gives 73, falling toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Whistle and speech are checked independently, so either, both or neither can
                // play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;

                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so backing out of MainActivity6 does not return to this
                // pause.
                Intent siguiente = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(siguiente);

                overridePendingTransition(0, 0);

                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The close icon pauses the countdown behind the exit dialog; dismissing the
                // dialog does not resume it.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView buttonCompartir = this.findViewById(R.id.buttonShare);

        // Sharing pauses the countdown without arming resumeOnStart, so it is still held after the
        // chooser closes.
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // CONTINUAR

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // onStart also resumes through this handler, so coming back from the background
                // speaks the resume cue as well.
                if (sharedPref.getBoolean("voz", true)) {

                    String mensaje = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(mensaje);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first, and resuming starts a fresh timer
                // for the time that was left rather than restarting the old one.
                long forContinue = timeRemaining;

                // If no tick has run yet, timeRemaining is still 0 and the new timer is started
                // with a length of 0.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement repeats the first timer's tick and finish logic, so a change to
                // one must be copied to the other.
                countDownTimer = new CountDownTimer(forContinue, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf("" + millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Finishing a resumed timer leads to the same place as the first timer:
                    // whistle, voice, then MainActivity6 with finishAffinity.
                    public void onFinish() {

                        String ejercicio = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent siguiente = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(siguiente);

                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA

        ImageView pause = findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only isPaused is set; isCanceled stays false, so continue can still resume from
                // timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mensaje = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // BACKWARDS

        ImageView backwards = this.findViewById(R.id.left);
        backwards.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Setting both flags makes any later tick cancel the old timer, and onStop then
                // sees the countdown as stopped and does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicio0Name;

                    ttsManager.initQueue(ejercicio);
                }

                Intent backward = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(backward);

                overridePendingTransition(0, 0);

                // A plain finish leaves earlier activities in the back stack, unlike the
                // finishAffinity used when the timer ends.
                Pause_6.this.finish();
            }
        });

        // FORWARDS

        ImageView forward = this.findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Skipping forward ends the pause at once and opens the same screen the timer
                // would open.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;

                    ttsManager.initQueue(ejercicio);
                }

                Intent forward = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(forward);

                overridePendingTransition(0, 0);

                Pause_6.this.finish();
            }
        });

        // Built with the application context and loaded at once, so an ad may be ready by the time
        // the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is requested after each close, since a shown interstitial can't be
                // shown again.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts each time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it restarts the timer from
            // timeRemaining and plays the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown already paused or
        // left keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than left to cancel itself on its next tick.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never closes the screen directly; it only pauses and opens
        // the exit dialog.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Each request registers DEVICE_ID as a test device before loading.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_6.DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly flag is false; the banner is otherwise hidden and
     * never loaded.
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
        // The banner follows the activity lifecycle, pausing and resuming with the screen and
        // released in onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * The constructor builds and shows the exit dialog; callers only construct it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by a tap outside or by back,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The close icon only dismisses, so isPaused stays set and continue must be
                    // tapped to resume.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The interstitial is shown only when the monthly flag is false, the same rule
                    // that governs the banner in onCreate.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The cancel flag is what keeps this activity's timer from opening the next
                    // exercise after the class screen has started.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Continuing here only closes the dialog; the countdown stays paused until the
                    // continue button on the screen is tapped.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

}
