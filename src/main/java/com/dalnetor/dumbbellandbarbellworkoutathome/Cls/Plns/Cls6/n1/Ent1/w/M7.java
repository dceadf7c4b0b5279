/*
 * Runs a single 35-second timed exercise screen in a workout sequence. It shows the exercise's
 * title, asset GIF and a countdown with a progress bar. When the countdown ends, or the user taps
 * the left or right arrow, it moves to a neighbouring screen (P7 back, P8 forward) and finishes
 * itself. Two flags, isPaused and isCanceled, coordinate pausing across the timer, the buttons,
 * the dialogs and the lifecycle methods, while timeRemaining carries the last ticked value so
 * Continue can rebuild the timer from there. Banner and interstitial ads load only when the
 * monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise length in seconds. It sets the starting timer length (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Set by every control that pauses or leaves the screen. The running timer checks it on each
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished value stored by a tick. Continue builds its new timer from this
     * value, so it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Raised by onStop only when the timer was actually running, so that onStart resumes it once
     * and no more.
     */
    private boolean resumeOnStart = false;

    /**
     * Per-exercise data read in onCreate. ejercicioNext names the following exercise in the spoken
     * announcement made before opening P8.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is Context.MODE_PRIVATE. This store is separate from the default preferences held in
     * sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a device with no stored subscription is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and the boolean it returns is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(key, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView fotoElegirPlan = (ImageView) findViewById(R.id.buttonInfoClases);
        fotoElegirPlan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno1(M7.this);

            }
        });

        // The exercise content is fixed in code. Only the strings resolve through resources, so
        // they follow the device locale.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView fotoEjercicio = (ImageView) findViewById(R.id.image);
        fotoEjercicio.setImageResource(R.drawable.clases_06);

        TextView textoTitulo = (TextView) findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView. A read failure leaves the view
        // without animation, and the rest of setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so that the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // Set OnClickListener to go to the details Activity
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Raising isPaused here stops the timer on its next tick. It is not restarted on
                // return: the user must press Continue.
                isPaused = true;
                Intent detailIntent = new Intent(M7.this, DetailActCls.class);
                // Pass the title, description, gifname, videourl of the practiced exercise
                // via intent extras
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", description);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);
            }
        });

        // Holds the user's sound settings. Both "voz" (speech) and "pito" (whistle) default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the timer starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides. When it is true the banner is hidden, and the biyearly
        // and yearly checks nested inside only hide it again. When it is false or missing,
        // setUpBottomBanner loads an ad.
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears both flags before building the timer, because a leftover true value would
                // make the new timer cancel on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any previous timer so two timers never tick at once and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A CountDownTimer cannot resume, so a fresh one is made for the remaining time.
                // For example, pausing at 20400 ms restarts a 20400 ms countdown that ticks every
                // 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows "34".
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration * 10 is 350. That gives 35000 ms → 100, 17500 ms → 50 and
                            // 349 ms → 0, so the bar shows the share of the 35 s still left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is queued only when the "voz" setting is on. It relies on ttsManager
                // having been created later in onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing does not cancel the timer directly; setting isPaused below makes it stop
                // itself.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ImageView buttonIzquierda = (ImageView) findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well keeps onStop from arming resumeOnStart while this
                // screen is leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text1 + text2);
                }

                // Launch the P7 activity
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Zero animations make the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                // Finishing keeps exercise screens from piling up on the back stack, so only one
                // is alive at a time.
                finish();
            }
        });

        ImageView buttonDerecha = (ImageView) findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Same exit path as the left arrow, but it announces and opens the next exercise
                // instead.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }

                // Launch the P8 activity
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonDescartar = (ImageView) findViewById(R.id.buttonClose);
        buttonDescartar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The timer stays paused whether the
                // user leaves or stays.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView botonCompartir = (ImageView) findViewById(R.id.buttonShare);
        botonCompartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system share chooser with a plain-text link to the app.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                M7.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other end as the value falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, so any voice call from a button or
        // onCountdownFinish finds it ready.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the first run. Later restarts use timeRemaining instead.
        int time = duration * 1000;

        // Pausing works by raising isPaused or isCanceled, which makes it cancel itself on its next
        // tick, within about 100 ms, so onFinish never runs.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Initialize the Interstial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Load a new Ad when the current one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial now so one can be ready when the exit button calls show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a Continue tap, which reuses its full restart logic, including
            // clearing the flags and announcing the resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resumption. A screen the user paused on purpose stays
        // paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting up to 100 ms for the next tick, so the countdown
            // cannot finish while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of finishing, and pauses the exercise until the user
        // decides.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave a small nonzero value before the
        // countdown reaches 0.
        progressBar.setProgress(0);

        // The whistle and the spoken next-exercise name depend on separate settings, and each
        // defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Add the name of the next exercise to be practiced to the queue
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }

        // Natural completion moves forward to P8, the same target as the right arrow.
        Intent intent = new Intent(this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly subscription flag is false. The listener callbacks are left
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /*
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner so it pauses and resumes with the screen. The
        // null check covers a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /*
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /*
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
     * Called once from onCreate and again after each close, so every shown interstitial is
     * followed by a fresh load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance creates and shows the exit dialog. No reference is kept, so the
     * dialog's own listeners do all the work.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the dialog layout show
            // without the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button CerrarDialog is clicked, close the custom dialog
            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Closes every activity in this task's affinity, then opens the plan screen
                    // Clase6Nivel1Entreno1 as a fresh start.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class);
                    startActivity(intent);
                    // Only the monthly flag matters here as well. The interstitial is shown when
                    // that flag is false, and the nested calls only read the other flags.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the timer canceled so any tick that arrives after leaving stops it
                    // instead of reaching onCountdownFinish.
                    isCanceled = true;

                }
            });

            // if button Continuar is clicked, close the custom dialog
            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The exercise stays paused until Continue is pressed
                    // on the screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
