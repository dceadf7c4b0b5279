/*
 * Runs one timed exercise screen: it shows a title, an animated GIF read from the app assets and a
 * 35-second countdown that starts as soon as the activity is created. A CountDownTimer ticking
 * every 100 ms updates a text view and a rotated progress bar, and stores the remaining
 * milliseconds so the "continuar" button can build a new timer from that point. Every pause path
 * only sets the shared isPaused or isCanceled flags, and the running timer cancels itself on its
 * next tick. When time runs out, onCountdownFinish plays a whistle and speaks if preferences
 * allow, opens Pause_2 and finishes. The banner and interstitial ads are used only when the
 * monthlyId flag in the "MyPrfDB" preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Ticks set it from about 100 at the start down toward 0, using the formula in onTick.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it sizes the first timer and also scales every progress
     * value.
     */
    private int duration;
    /**
     * Read on every tick; setting it true makes the running timer cancel itself within about 100
     * ms, leaving timeRemaining at the last unpaused tick.
     */
    private boolean isPaused =false;
    /**
     * Stops the timer the same way as isPaused, and also keeps onStop from scheduling an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; the "continuar" button starts its new
     * timer from this value.
     */
    private long timeRemaining =0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can restart it by clicking
     * "continuar".
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Default preferences; the "voz" (speech) and "pito" (whistle) keys are treated as true when
     * absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Created near the end of onCreate; the click handlers that use it can only run after onCreate
     * has returned.
     */
    private TTSManager ttsManager = null;

    /**
     * Exercise data for this screen, shown in the title and passed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Reloaded after every close, so an ad can be ready the next time the user exits through the
     * dialog.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;


    private AdView mBottomBanner;

    /**
     * Registered as a test device on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Preferences file holding the subscription flags, opened with mode 0 (private).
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
     * Returns false for a product that was never saved, so ads stay on by default.
     */
    public boolean getSubscribeItemValueFromPref(String product) {
        return getPreferenceObject().getBoolean(product, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String product, boolean value) {
        getPreferenceEditObject().putBoolean(product, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        // Holds the same string as the exercise name; it is spoken after the "pausa" text when
        // this exercise ends or is skipped.
        ejercicioNext = getResources().getString(R.string.man_m3_1);


        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before animating; on an IOException the view is left
        // without an animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies that the anonymous click listener below captures and passes to DetailActCls
        // as extras.
        String EjercicioTitulo=ejercicioName;
        String EjercicioDesc =ejercicioDesc;
        String EjercicioGif=ejercicioGif;
        String EjercicioVideo=ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer1);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout obj = (LinearLayout) findViewById(R.id.info);
        obj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the exercise; only the "continuar" button
                // restarts the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", EjercicioTitulo);
                intent.putExtra("desc", EjercicioDesc);
                intent.putExtra("gif", EjercicioGif);
                intent.putExtra("video", EjercicioVideo);
                startActivity(intent);
            }
        });

        // Read action settings from preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Timer Settings, set duration to secs
        String sduration="35";

        // Parses the fixed "35", giving the 35000 ms used for the first timer.
        duration = Integer.parseInt(sduration);

        ImageView obj5 = (ImageView) findViewById(R.id.buttonInfoClases);
        obj5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the info dialog pauses the timer in the same way as the pause button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity1.this);

            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the inner
        // biyearly and yearly checks only set the same visibility again; otherwise the banner is
        // loaded.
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

        // Continuar.
        ImageView obj2 = (ImageView) findViewById(R.id.continuar);
        obj2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the exercise by clearing both flags, cancelling any earlier timer and
                // building a new one from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: a pause at 20400 ms left gives a 20400 ms timer whose first tick shows
                // "20" and a progress of 20400/350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms maps to 100 and
                            // 17500 ms maps to 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the CountDownTimer if it's paused
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
            }
        });

        // Boton Pausar
        ImageView obj3 = (ImageView) findViewById(R.id.pausa);
        obj3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag stops the countdown; the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                isPaused = true;
            }
        });

        // Boton cerrar rutina.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well, so onStop will not queue an automatic resume.
                // Choosing "continue" in the dialog only dismisses it, and the countdown stays
                // stopped until the "continuar" button is pressed.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        // Boton Siguiente
        ImageView obj4 = (ImageView) findViewById(R.id.right);
        obj4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stops the timer and opens Pause_2 without calling finish, so this
                // activity remains on the back stack.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the left button, this sets only isPaused, so leaving the screen
                // afterwards can still queue a resume in onStop.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise before the system chooser opens.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Initialize progress bar
        progressBar = findViewById(R.id.progressBar);
        // The rotation makes the bar drain from the opposite side as the progress value falls.
        progressBar.setRotation(180);

        // Initialize text view
        textView = findViewById(R.id.timer);

        // Initialize text object
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the CountDownTimer
        long duration1 = duration * 1000;

        // The first timer runs 35 × 1000 = 35000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the CountDownTimer if it's paused
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is built with the application context and loaded at once at the end of
        // onCreate.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each close requests a fresh ad.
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
        // Restarts the GIF each time the activity becomes visible again.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here. For example, leaving with 12000 ms remaining stores
        // resumeOnStart, and onStart later resumes from that remaining time.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Its constructor builds and shows the exit dialog straight away; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving goes back to Clase9ActivityEntreno7, shows the interstitial to users
                    // without the monthly flag, marks the run canceled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno7.class));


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

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and pauses instead of leaving directly.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Ends the exercise: it empties the bar, optionally whistles and speaks the next exercise,
     * then replaces this screen with Pause_2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);

        finish();

    }

    private void setUpBottomBanner() {
        // Both ad requests register DEVICE_ID as a test device; the listener's callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner receives the activity's resume, pause and destroy events; the null checks
        // cover any call made before the banner is looked up in onCreate.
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
     * Called once at the end of onCreate and again from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
