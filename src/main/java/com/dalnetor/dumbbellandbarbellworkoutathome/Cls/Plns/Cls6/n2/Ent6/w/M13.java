/*
 * Runs one timed exercise step of a workout plan as an Android screen. It shows the exercise's
 * title, a GIF read from the app assets and a countdown with a seconds label and a progress bar.
 * The shared flags isPaused and isCanceled, together with timeRemaining, let the pause, info,
 * share and close actions stop the timer, and the continue button restart it from where it
 * stopped. When the countdown ends, or the right arrow is tapped, the screen optionally whistles
 * and speaks, then opens P14 and finishes; the left arrow opens P13 instead. Banner and
 * full-screen ads are set up only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds all its state in fields; the click listeners, timer callbacks and lifecycle methods read
 * and write the same flags on the main thread.
 */
public class M13 extends AppCompatActivity {


    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds, set once in onCreate; the progress formula and the first timer
     * both depend on it, so it must be positive before either runs.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Created near the end of onCreate, so the speaking listeners rely on onCreate having finished
     * before any tap arrives.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Private preferences file that holds the subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request as a test device ID.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 opens the file in private mode; the application context is used so the handle does
     * not depend on this screen's lifetime.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag; a key never written counts as not subscribed, because the default
     * is false.
     */
    public boolean getSubscribeItemValueFromPref(String prefKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(prefKey, false);
    }

    /**
     * commit writes synchronously on the calling thread, so the value is stored before the method
     * returns.
     */
    public void saveSubscribeItemValueToPref(String prefKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(prefKey, value);
        editor.commit();
    }

    // Handle to pause the countdown timer
    private boolean isPaused = false;
    /**
     * Once true, the current timer stops itself on its next tick and stays stopped; only the
     * continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated on every live tick; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button freezes the GIF and raises isPaused; the running timer sees the flag on
        // its next tick and cancels itself.
        ImageView btninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pause the count down timer
                isPaused = true; // if you have a countdownTimer pause or cancel the timer

                new DialogInfoClases6Nivel2Entreno6(M13.this);
            }
        });

            // All exercise data is fixed here; the GIF name must match a file in assets and the
            // strings are passed on to the detail screen.
            ejercicioName = getResources().getString(R.string.z28);
            ejercicioDesc = getResources().getString(R.string.Desc_z28);
            ejercicioGif = "z28.gif";
            ejercicioVideo = "RpBphrBnkzM";
            ejercicioNext = getResources().getString(R.string.z32);

            ImageView imagen = (ImageView) findViewById(R.id.image);
            imagen.setImageResource(R.drawable.clases_06);

            TextView txtNombreEjercicio = (TextView) findViewById(R.id.titulo);
            txtNombreEjercicio.setText(ejercicioName);

            gifImageView = (GifImageView)findViewById(R.id.gifImageView);
            // If the asset cannot be read, the exception is swallowed and the view stays without
            // an animation, while the timer still runs.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ignored) {
            }

            // Final copies let the anonymous listener below capture the values.
            final String titulo = ejercicioName;
            final String descripcion = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            ImageView imagenTool = (ImageView) findViewById(R.id.ejer13);
            imagenTool.setImageResource(R.drawable.ic_tool_8);

            LinearLayout linearinfo = (LinearLayout) findViewById(R.id.info);
            // Tapping the info area pauses the step and opens the detail screen with title,
            // description, GIF name and video ID as extras; the timer is left paused when the user
            // comes back.
            linearinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    gifImageView.stopAnimation();
                    // Pause the count down timer
                    isPaused = true; // if you have a countdownTimer pause or cancel the timer

                    Intent intent = new Intent(M13.this,DetailActCls.class);
                    intent.putExtra("titulo",titulo);
                    intent.putExtra("desc",descripcion);
                    intent.putExtra("gif",gif);
                    intent.putExtra("video",video);
                    startActivity(intent);
                }
            });

            // Default preferences hold the "voz" (speech) and "pito" (whistle) switches, both
            // treated as on when unset.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Exercise duration in seconds
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner; the inner checks only hide it again. Any other
        // case loads a banner.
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

        // Resumes after a pause: clears both flags, replaces any old timer with one built from
        // timeRemaining, and announces the resume when speech is on.
        ImageView btncontinuar = (ImageView) findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start the countdown timer with the duration and the time remaining
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking and writing the same views at
                    // once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works by checking the flags here instead of cancelling from
                        // outside, so a stop takes effect on the next tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to a 0–100 value: with duration 40 the divisor
                            // is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only while running, so after a pause timeRemaining holds the
                            // last value shown on screen.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Text to speach
                if (sharedPref.getBoolean("voz", true)) {
                    String textOrder = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textOrder);
                }
            }
        });

        // Pause only stops the GIF, speaks the pause phrase and sets isPaused; the timer cancels
        // itself on its next tick.
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Text to speach
                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }

                // Pause the count down timer
                isPaused = true; // if you have a countdownTimer pause or cancel the timer
            }
        });

        ImageView imageLeft = (ImageView) findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised so the old timer stops ticking before this screen
                // finishes.
                isPaused = true; // if you have a countdownTimer pause or cancel the timer
                isCanceled = true;

                // Text to speach
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken phrase is the "pausa" string followed by the current exercise's
                    // name.
                    String ejerciciosAntes = getResources().getString(R.string.pausa);
                    String ejercicioActual = ejercicioName;
                    String textNext = ejerciciosAntes + ejercicioActual;
                    ttsManager.initQueue(textNext);
                }

                // No transition animation is used, and finish removes this screen so the stack
                // does not grow as the user steps through the plan.
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageRight = (ImageView) findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true; // if you have a countdownTimer pause or cancel the timer
                isCanceled = true;

                // Text to speach
                if (sharedPref.getBoolean("voz", true)) {
                    // Same phrase as the finish path: the "pausa" string followed by the next
                    // exercise's name.
                    String ejerciciosDespues = getResources().getString(R.string.pausa);
                    String ejercicioNext = M13.this.ejercicioNext;
                    String textNext = ejerciciosDespues + ejercicioNext;
                    ttsManager.initQueue(textNext);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The close button and onBackPressed do the same thing: they build and show the exit
        // dialog and pause the step.
        ImageView imageClose = (ImageView) findViewById(R.id.buttonClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The constructor itself shows the dialog, so the object is not needed after this
                // line.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                // Pause the count down timer
                isPaused = true; // if you have a countdownTimer pause or cancel the timer
            }
        });

        // Pausing before the chooser opens keeps the countdown from running out behind it.
        ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pause the count down timer
                isPaused = true; // if you have a countdownTimer pause or cancel the timer


                // Sends the app's store listing address as plain text through the system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // The TTS manager is started with this screen as its context.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Start the countdown timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // The first timer covers the full duration (40 × 1000 = 40000 ms) and uses the same
            // flag checks and progress formula as the resume timer.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();


        // Full screen ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The interstitial uses the application context; it is loaded now so it can be ready when
        // the exit dialog asks for it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean ad = mInterstitialAd.isLoaded();
        // After each shown ad is closed, another one is requested, so a later show has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    // Método para continuar la animación cuando se inicia la actividad.
    @Override
    protected void onStart() {
        // The GIF restarts on every start, even if the user had paused before leaving.
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click so that each stop leads to only one
        // automatic resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    // Método para pausar la animación cuando la actividad esté en segundo plano.
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is marked for resume; a step the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the GIF while the screen is hidden; a running timer was paused just above.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is overridden without calling super, so it never leaves the screen directly; it
        // asks through the exit dialog instead.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        // Pause the count down timer
        isPaused = true; // if you have a countdownTimer pause or cancel the timer
    }

    /**
     * Runs when a timer counts down to zero; it resets the bar, optionally whistles and speaks the
     * next exercise, then replaces this screen with P14.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ejerciciosDespues = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;
            String textNext = ejerciciosDespues + ejercicioNext;
            ttsManager.initQueue(textNext);
        }


        // Finishing right after starting P14 keeps this step from returning on back.
        Intent startCoundownActivity = new Intent(M13.this, P14.class);
        startActivity(startCoundownActivity);
        overridePendingTransition(0, 0);

        finish();
    }


    /**
     * A dialog with three buttons: the close icon and continue button only dismiss it, leaving the
     * step paused until the continue button on the screen is pressed, while exit leaves the
     * workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            // Quita el título por defecto
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets a tap outside or back dismiss it, with the same paused result as the
            // close icon.
            dialog.setCancelable(true);
            // Quita el fondo por defecto
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Obtenemos el layout para dialog
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnfinish = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnok = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit opens the plan screen, may show an interstitial, cancels the timer and closes
            // this screen.
            btnfinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This screen is finished below, so it does not stay in the back stack behind
                    // the plan screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));

                    // Show full screen ad only without a monthly subscription
                    boolean subscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads change nothing.
                    if (subscribed) {
                        subscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (subscribed) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled makes any remaining timer tick cancel itself instead of updating
                    // views after finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a test-device request and loads it into the banner; the listener callbacks do
     * nothing.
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
    /* Called when leaving the activity */
    @Override
    public void onPause() {
        // Forwards the screen's pause to the banner so it stops its work while hidden.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /* Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /* Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a new interstitial with the same test-device request as the banner; it is called from
     * onCreate and after each closed ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
