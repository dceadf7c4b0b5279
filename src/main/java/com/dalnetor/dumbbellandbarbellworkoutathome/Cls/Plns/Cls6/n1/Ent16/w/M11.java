/*
 * Runs one timed exercise screen. It plays an animated GIF from assets and counts down a fixed 40
 * seconds on a progress bar and a seconds label. When the count ends it whistles, speaks a cue and
 * opens P12. The `isPaused` and `isCanceled` flags are shared by every click handler, by both
 * timer instances and by onStop. A tick that sees either flag set cancels its own timer, and the
 * continue button builds a new timer from `timeRemaining`. onStop pauses a running countdown and
 * sets `resumeOnStart`, which onStart turns into a simulated continue click.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate; every spoken cue in this screen goes
     * through its initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back-press; the continue button is the only place that
     * clears it. A timer does not stop at once but cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (back, next, exit dialog), so the running timer cancels itself
     * and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Length of one countdown in seconds; used both for the starting milliseconds and as the
     * progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Names the private preferences file that holds subscription flags keyed by the SubsActivity
     * ids. The "voz" and "pito" settings are read from the default preferences in `sharedPref`
     * instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    /**
     * Last millisUntilFinished written by a live tick; it stays 0 until the first tick runs and is
     * where the continue button restarts from.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioDesc;


    //Ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    //IN APP
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        // A missing key reads as false, so a user with no stored purchase is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets the pause flag so the timer cancels on its next
                // tick; the dialog object is built for its side effects and not kept.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno16 info = new DialogInfoClases6Nivel1Entreno16(M11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being handed to the view. If it can't be
        // read, the catch leaves the view without bytes and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView limitacionesList = (ImageView) findViewById(R.id.ejer11);

        int resIdItem = R.drawable.ic_tool_8;
        limitacionesList.setImageResource(resIdItem);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The flag set above stops the timer, and onStop then sees isPaused and does not
                // set resumeOnStart. On return the GIF restarts but the countdown waits for the
                // continue button.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed once into `duration`, which both timers and the progress math read.
        final String time = "40";

        duration = Integer.parseInt(time);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // inner checks set the same visibility. Otherwise setUpBottomBanner loads an ad into it.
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
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value a tick stored, not from the full duration.
                long time = timeRemaining;

                // Pausing doesn't stop a timer directly, so any earlier timer is cancelled here
                // before a new one is built.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the timer started in onCreate, ticking every 100 ms from the
                // remaining time.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 25300 ms shows as 25.
                            textView.setText(String.valueOf(((millisUntilFinished / 1000))));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 25300
                            // ms gives 63 after integer division.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // A timer that sees a pause or cancel stops itself here, leaving
                            // `timeRemaining` at the last shown value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Voice cues default to on when "voz" has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(nombre);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(nombre);
                }
                // Set after the cue is queued; the timer itself stops on its next tick, within
                // about 100 ms.
                isPaused = true;
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the live timer cancels itself and onStop won't mark it for
                // resume after this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.pausa);

                    String nombreClase = ejercicioName;

                    // The two strings are joined with no separator between them.
                    ttsManager.initQueue(nombre + nombreClase);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Zero animations make the switch to the previous exercise look instant; finish
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the back button but speaks the next exercise's name and opens P12, the
                // same target as a finished countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.pausa);

                    String nombreClase = ejercicioNext;

                    ttsManager.initQueue(nombre + nombreClase);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the helper shows the exit dialog; the timer is paused by the flag,
                // and closing the dialog does not unpause it.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
                // Opens the system chooser with a plain-text link; the countdown stays paused
                // afterwards.
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end as the value drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // The listeners above read ttsManager only when clicked, which happens after this
        // assignment.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms for the first countdown.
        int time2 = duration * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(time2, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(((millisUntilFinished / 1000))));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // The listener requests a new ad each time one is closed, so a later show call has a
        // freshly loaded ad; the first load is requested just below.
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
        // Restarts the GIF on every return to the screen. A countdown paused by onStop resumes;
        // one the user paused stays paused.
        gifImageView.startAnimation();
        // Cleared before the click so a second onStart doesn't resume twice. The click path clears
        // both flags and rebuilds the timer from `timeRemaining`.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for resume. One already paused by the user or
        // cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly, because setting isPaused alone would leave the timer
            // running until its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key only opens the exit dialog and pauses
        // the countdown.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);

        // Whistle defaults to on when "pito" has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String nombre = getResources().getString(R.string.pausa);

            String nombreClase = ejercicioNext;

            ttsManager.initQueue(nombre + nombreClase);
        }
        // Same navigation as the next button: P12 opens with no transition and this screen is
        // finished.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with a request that lists DEVICE_ID as a test device; both listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest otherRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(otherRequest);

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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // with this screen.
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

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Each call builds a fresh request; it runs once from onCreate and again after every
        // closed interstitial.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance creates and shows the exit dialog; callers don't keep the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this task's activities before the class-list screen is
                    // started. An interstitial is shown only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any pending tick stops it and onStop does
                    // not schedule a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
