/*
 * Runs one timed exercise screen of a workout: it shows the exercise's animated GIF from assets, a
 * 35-second countdown as text and a progress bar, and buttons to pause, continue, skip, share,
 * show info or leave. Every handler stops the countdown by setting the shared flags isPaused and
 * isCanceled, which each timer tick reads before it cancels itself. Continuing builds a fresh
 * timer from timeRemaining. When the countdown ends or the user skips, the screen can whistle and
 * speak the next exercise, then opens Pause_2. The banner is loaded, and the interstitial shown,
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Exercise texts filled in onCreate; the first four are passed to the info screen, and
     * ejercicioNext is spoken when the countdown ends or is skipped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Countdown length in seconds; it also scales the progress value on every tick.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref; //opciones: voz y pitido configurados en Ajustes
    /**
     * Read by every onTick: while either flag is true, the running timer cancels itself at its
     * next tick. isCanceled also keeps onStop from scheduling an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last running tick, and the start value for the timer
     * that continue builds; it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the private preferences file holding the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that was never saved, so ads are shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // The asset name loads the GIF here and is also passed to the detail screen.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.man_m2_1);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView t1 =(TextView)findViewById(R.id.titulo);
        t1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, which leaves the GIF view empty while the
        // timer and buttons still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView im = (ImageView)findViewById(R.id.ejer1);
        im.setImageResource(R.drawable.ic_tool_8);
        /*Al pulsar la ? se detiene el gif, se pausa la cuenta atrás y
          se muestra la pantalla Info con los datos de este ejercicio*/
        LinearLayout lin = (LinearLayout)findViewById(R.id.info);
        // Opening details only sets isPaused, so onStop does not schedule a resume; after
        // returning, the countdown stays stopped until continue is pressed.
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this,DetailActCls.class); // Crear nuevo intent

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent); // Iniciar actividad
            }
        });

        //sharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown lasts 35 seconds.
        duration = Integer.parseInt(35 + "");

        ImageView inf = (ImageView)findViewById(R.id.buttonInfoClases);
        inf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity1.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and the nested checks only hide it
        // again; when it is false the banner loads whatever the other flags hold.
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

        ImageView ima = (ImageView)findViewById(R.id.continuar);
        // Continue cancels any existing timer first so two timers never tick at once, then builds
        // a new one from timeRemaining; for example, pausing at 20400 ms left restarts a 20400 ms
        // countdown.
        ima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer created in onCreate.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds left divided by duration*10, which is a
                            // percentage of the full time: with 35 s the divisor is 350, so 35000
                            // ms gives 100 and 17500 ms gives 50.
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
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener can only run
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView ima1 = (ImageView)findViewById(R.id.pausa);
        ima1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Pausing only sets the flag; the timer cancels itself at its next tick, and
                // timeRemaining keeps the value from the last running tick.
                isPaused = true;
            }
        });

        ImageView ima2 = (ImageView)findViewById(R.id.left);
        ima2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving sets isCanceled as well, so onStop will not auto-resume; if the dialog
                // is dismissed, the countdown stays stopped until the continue icon resets both
                // flags.
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView ima3 = (ImageView)findViewById(R.id.right);
        ima3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stops the timer and opens Pause_2 without calling finish, so this
                // activity stays on the back stack, unlike the natural end in onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 = ejercicioNext;
                    ttsManager.initQueue(text + text1);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0 and 0 turns off the transition animation.
                overridePendingTransition(0, 0);

            }
        });

        ImageView cerr = (ImageView)findViewById(R.id.buttonClose);
        cerr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the left arrow, closing sets only isPaused, so isCanceled stays false.
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView sha = (ImageView)findViewById(R.id.buttonShare);
        sha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180F);
        textView = (TextView)findViewById(R.id.timer);

        //TTSManager
        ttsManager = new TTSManager();
        // Created before the first timer starts, so onCountdownFinish and the voice cues can use
        // it.
        ttsManager.init(this);

        // 35 s becomes 35000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        final long countDownInterval = 100; // 100 mSec

        /*COUNTDOWNTIMER*/
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // The interstitial reloads after each close through its listener, so a fresh ad is
        // requested for the next leave.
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
        // Restarts the animation when the screen becomes visible again. A countdown paused by
        // onStop resumes; one the user paused stays paused until continue is pressed.
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // GIF restarts then.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which resets both flags, rebuilds the timer from
            // timeRemaining and speaks the continue cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one paused or canceled by the
        // user stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back behaves like the close button: it asks before leaving and sets only isPaused.
        new MainActivity1.DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*
     * Fin de la cuenta atrás: pitido, anuncio por voz del siguiente ejercicio
     * y paso a la pantalla de pausa
     * */
    private void onCountdownFinish() {
        // The last tick can leave a nonzero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        // The "pito" and "voz" settings default to true when they were never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text1 = ejercicioNext;
            ttsManager.initQueue(text + text1);
        }

        // finish removes this screen so navigating back from Pause_2 does not return to a finished
        // countdown.
        startActivity(new Intent(MainActivity1.this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /*
     * Bottom Banner
     * */
    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant as a test device.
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
        // Forwards the lifecycle to the banner; the null check covers the case where the view is
        // not present.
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
     * Called once at startup and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the leave dialog inside its constructor; callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog info = new Dialog(context);
            info.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it like the close and continue buttons, leaving the
            // flags as the caller set them.
            info.setCancelable(true);
            info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            info.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) info.findViewById(R.id.buttonCerrar);
            Button salir = (Button) info.findViewById(R.id.buttonSalir);
            Button continuar = (Button) info.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cambio de Activity
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The countdown stops on its next tick, and this activity is then
                    // finished.
                    isCanceled = true; //para abandonar esta clase: detiene el countDownTimer
                    info.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.dismiss();
                }
            });
            info.show();
        }
    }
}
