/*
 * Runs one timed exercise screen: it plays an exercise GIF from assets, counts down 35 seconds on
 * a progress bar and a seconds label, and can speak cues through text-to-speech. The countdown is
 * shared through isPaused, isCanceled and timeRemaining. Each tick cancels the timer once either
 * flag is set, and the continue button builds a new timer from the last saved remaining time. A
 * finished countdown or the right arrow moves on to Pause_10, and the left arrow goes to Pause_9.
 * The monthly subscription flag decides whether the bottom banner loads and whether the
 * interstitial shows on exit. onStop suspends a running countdown, and onStart resumes it by
 * clicking continue.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Passed as the test device to both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Name of the private preference file that holds the subscription booleans; the voice and
     * whistle switches are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Any interruption sets this, and the running timer then cancels itself on its next tick; it
     * also stops onStop from arming a resume.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so that no later tick updates the views and onStop does
     * not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds; it sets the starting milliseconds and the divisor for the
     * progress percentage.
     */
    private int duration;
    /**
     * Milliseconds left at the last accepted tick; continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was actually running, so onStart restarts it once.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the value is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = getResources().getString(R.string.barra_m3_9);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read fully into memory for the view; if the asset cannot be opened, the
        // exception is ignored and the countdown still runs with no animation.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Opens the detail screen and pauses; because isPaused is already true, onStop does
            // not arm a resume, so the user must tap continue after coming back.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" and "pito" switches, both treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds gives a first timer of 35000 ms and a progress divisor of 350.
        int intValue = Integer.parseInt("35");
        duration = intValue;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(MainActivity9.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when true the banner is hidden, otherwise it is
        // loaded. The nested checks only hide it again.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            // Clears both flags and cancels any existing timer so that only one ever ticks, then
            // restarts from the saved remaining time at 100 ms steps.
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local copy shadows the field, which is why the tick handler below writes
                // back through MainActivity9.this.
                long timeRemaining = MainActivity9.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                    @Override
                    public void onTick(long l) {
                        // Ticks after a pause or cancel stop this timer. Otherwise l is the
                        // milliseconds left; for example, 17500 shows 17 and sets progress to
                        // 17500 / 350 = 50.
                        if (!isPaused && !isCanceled) {
                            String mData_s = String.valueOf(l / 1000);
                            textView.setText(mData_s);
                            // Calculate the percentage of the time remaining
                            int progress = (int) (l / (duration * 10));
                            // Update the progress of the progress bar
                            progressBar.setProgress(progress);
                            // Writes the field, not the shadowing local, so a later pause or
                            // continue sees the newest value.
                            MainActivity9.this.timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }
                }.start();
                // Speaks the resume cue unless the voice switch is off.
                if (sharedPref.getBoolean("voz", true)) {
                    String preparacion = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(preparacion);
                }
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // Only stops the animation and raises the flag; the timer halts on its next tick and
            // timeRemaining keeps the last value for continue.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String preparacion = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(preparacion);
                }
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Goes back to the previous pause screen. isCanceled keeps onStop from arming a
            // resume, and finish removes this screen so the timer does not come back.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(mensaje + nombre);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Zero animation ids make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Skips ahead the same way a finished countdown does: it announces the next exercise
            // and opens Pause_10.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(mensaje + nombre);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the dialog helper shows the dialog right away; the countdown stops on
                // its next tick.
                DialogCerrarRutina d = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                //Compartir la app compartir
                Intent i = new Intent(Intent.ACTION_SEND);
                // Plain-text share of the store listing, offered through the system chooser.
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotated 180 degrees, so the bar fills and empties from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created here, before any listener can run, since clicks only arrive after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 × 1000 = 35000 ms for the first run.
        long mData = duration * 1000;
        // Same tick logic as the continue button's timer; it starts at once, so the exercise
        // begins on entry.
        countDownTimer = new CountDownTimer(mData, 100) {

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    String mData_s = String.valueOf(l / 1000);
                    textView.setText(mData_s);
                    // Calculate the percentage of the time remaining
                    int progress = (int) (l / (duration * 10));
                    // Update the progress of the progress bar
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }
        }.start();

        // The interstitial is always requested, and again after each close, but it is shown only
        // from the exit dialog when the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. A countdown suspended by onStop
        // is rebuilt by clicking continue, which also clears the flags.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for resume; one that
        // is paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving directly.
        DialogCerrarRutina d = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Ends the exercise: it empties the bar, plays the whistle and the spoken next-exercise cue if
     * their switches are on, then replaces this screen with Pause_10.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(mensaje + nombre);

        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }


    /**
     * Loads the bottom banner with the test-device request; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()

                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * Forwards the lifecycle to the banner so it resumes along with the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    // Request new interstitial ad
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();
        // Request a new interstitial ad
        mInterstitialAd.loadAd(request);
    }

    /**
     * Builds and shows the exit confirmation inside its constructor. Close and continue only
     * dismiss it, which leaves the countdown paused until the main continue button is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen and shows the interstitial only when the monthly
                    // flag is false. It then marks the countdown cancelled so onStop will not
                    // resume it, and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
