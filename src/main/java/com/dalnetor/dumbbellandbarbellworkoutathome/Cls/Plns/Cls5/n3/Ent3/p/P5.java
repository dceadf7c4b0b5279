/*
 * Runs a ten-second countdown screen that shows an exercise animation from assets. When the time
 * runs out it plays a whistle and speaks the exercise name, depending on saved settings, then
 * moves on to M5. The countdown state lives in the shared fields isPaused, isCanceled and
 * timeRemaining: any handler that sets isPaused makes the next tick cancel the timer, and the
 * continue button builds a fresh timer from timeRemaining. onStop and onStart reuse that path by
 * pausing and later clicking the continue button programmatically. Back and close open an exit
 * dialog, and a bottom ad banner is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.DialogInfoClases5Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags; both helpers below
     * open it with mode 0, which is private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID     = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every handler that halts the countdown; the running timer checks it on each tick and
     * cancels itself, so setting this flag is how the timer gets paused.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or exiting, so the timer stops and onStop does not
     * arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * then resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; also the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false when the key was never stored, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Setting isPaused here makes the next tick cancel the running timer while the
                // info dialog is up.
                new DialogInfoClases5Nivel3Entreno3(P5.this);
            }
        });

        // get Ejercicio name
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        // Ejercicio Name
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; if it cannot be opened the exception is
            // swallowed and no animation bytes are set.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer5);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageTitle = (ImageView) findViewById(R.id.image);
        imageTitle.setImageResource(R.drawable.clases_05);
        // Final copies let the anonymous listener below capture the current strings.
        final String titu = ejercicioName, des = ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
        //todo ANUNCIO BOTTOM BANNER **************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is stored true, and the nested checks only
        // run in that case; without the monthly flag an ad is requested.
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
        //todo Cargar datos animacion
        TextView verbo = findViewById(R.id.textPausa);
        verbo.setText(R.string.preparate);
        // Sound settings come from the default preferences rather than PREF_FILE; both "pito" and
        // "voz" count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 10 seconds, so the countdown starts at 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // TODO ***************************************************** TIMER DE TIEMPO
            final long millisInFuture = duration * 1000;
            countDownTimer = new CountDownTimer(millisInFuture, 100) {
                public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows 9 and the final second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 100 ms per progress step, so 10000 ms gives 100 and 4300 ms
                    // gives 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside a tick stops the timer, while timeRemaining keeps the
                    // last unpaused value for the continue button.
                    cancel();
                }
            }
            // Reached only when the timer runs out without being cancelled.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, unlike the arrow buttons, which only finish this one.
                finishAffinity();
            }
        };
        countDownTimer.start();
        //todo FIN TIMER TIEMPO
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor; isPaused then makes the next tick
                // cancel the timer.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //todo ICONO SHARE
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Wraps the plain-text send intent in a chooser; the countdown stays paused on
                // return until continue is pressed.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //todo BOTON CONTINUAR
        ImageView continuar= findViewById(R.id.continuar);
        // Resumes by building a new timer of timeRemaining ms; the previous timer is cancelled
        // first so two timers never tick against the same fields.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                String textToSpeak = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(textToSpeak);
            }
            gifImageView.startAnimation();
            // Both flags are cleared before the new timer starts, otherwise its first tick would
            // cancel it again.
            isPaused = false;
            isCanceled = false;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same tick and finish logic as the first timer; progress is still scaled by the full
            // duration, so resuming at 4300 ms continues the bar at 43.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                    if (sharedPref.getBoolean("voz", true)) {
                        String textToSpeak = ejercicioName;
                        ttsManager.initQueue(textToSpeak);
                    }
                    progressBar.setProgress(0);
                    Intent i = new Intent(P5.this, M5.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        }
        });
        //todo BOTON PAUSA
        ImageView pausa= findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing does not cancel the timer directly; the next tick, at most 100 ms later,
                // sees isPaused and cancels it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                String textToSpeak = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(textToSpeak);
            }
        }
        });
        //todo BOTON ATRAS
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isCanceled as well makes onStop skip the resume bookkeeping while this
                // screen goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                // Speaks ejercicio0Name, then returns to M4 without animation.
                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //todo BOTON SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() removes only this screen, so earlier activities in the task stay.
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also follows onCreate, so on first launch the animation is started again and
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it also speaks the continue
            // phrase when voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user had
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set, so the countdown waits for the continue
                    // button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any still-running timer on its next tick and keeps onStop
                    // from arranging a resume before this screen closes and C5N3E3 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),C5N3E3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    //T*********************************** ANUNCIO BOTTOM BANNER POR AQUI ************************************
    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called, and both of its callbacks are empty.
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

        // The ad view's resume, pause and destroy are forwarded from the matching activity
        // callbacks so the banner follows this screen's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner whenever the activity leaves the foreground, including while the exit
        // or share screens are open.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner's resources once this activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
