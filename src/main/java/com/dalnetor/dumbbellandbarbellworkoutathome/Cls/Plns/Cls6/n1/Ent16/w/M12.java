/*
 * Runs one timed exercise screen. It shows the exercise GIF, title and a countdown, and lets the
 * user pause, resume, skip back or forward, or leave the routine. The countdown starts in
 * onCreate. Pausing only sets a flag: the timer cancels itself on its next tick and leaves the
 * last seen time in timeRemaining, and resume starts a new timer from that value. When the
 * countdown ends, or on a forward skip, the screen opens P13 and finishes itself; a back skip
 * opens P12. Spoken cues and the whistle depend on the "voz" and "pito" flags in the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity holding the countdown state shared by the click listeners, the timer callbacks and the
 * lifecycle methods.
 */
public class M12 extends AppCompatActivity {

    /**
     * Default preferences, read for the "voz" and "pito" switches. These are separate from the
     * PREF_FILE store that holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while the timer was not paused; the resume
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it by
     * clicking the resume button.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it drives both the start time and the progress scale.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file holding the subscription flags, opened with mode 0
     * (private).
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Gives false for a key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Writes through commit(), which saves synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key,value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //Dialog Info
        final ImageView buttonInfoEjercicios = findViewById(R.id.buttonInfoClases);
        buttonInfoEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and marks the countdown paused before the info dialog opens, so
                // the timer cancels on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(M12.this);
            }
        });
        //Ejercicio
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);




        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. On an IOException the catch does
            // nothing and the view stays empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final local copies of the exercise strings, for the anonymous listener below to capture.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView tool = findViewById(R.id.ejer12);
        tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF asset name and video
                // id. The countdown stays paused until the resume button is pressed.
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M12.this);
        // 40 seconds, so the countdown starts at 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly subscription flag is stored as true. The inner
        // checks run only inside that branch and set the same visibility. In every other case an
        // ad is requested.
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
        //Resume

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue the countdown with the remaining time
                long remainingTime = timeRemaining;
                // Cancels any timer still held here, so only one timer updates the views after a
                // resume.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // New timer built from the saved remaining time, with a 100 ms tick interval. Its
                // tick and finish logic is the same as the first timer in onCreate.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el timer si isPaused es verdadero o isCanceled es verdadero
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int ms = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(ms);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech cues default to on when "voz" has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        //Pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer here. The timer's next onTick sees isPaused
                // and cancels itself, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        //Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick, so it cannot finish
                // and open P13 after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prev = getResources().getString(R.string.pausa);
                    String textToSpeak = ejercicioName;
                    // The spoken cue is the "pausa" string joined directly to the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(prev + textToSpeak);
                }
                // Back skip: opens P12 with no transition animation and removes this screen from
                // the stack.
                Intent intent = new Intent(getApplicationContext(), P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prev = getResources().getString(R.string.pausa);
                    String textToSpeak = ejercicioNext;
                    ttsManager.initQueue(prev + textToSpeak);
                }
                // Forward skip: goes to the same P13 screen that the countdown's end opens.
                Intent intent = new Intent(getApplicationContext(), P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //Cerrar
        ImageView closeAct = findViewById(R.id.buttonClose);
        closeAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close-routine dialog and pauses. Dismissing the dialog does not
                // resume; the user must press the resume button.
                new M12.DialogCerrarRutina(M12 .this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Count Time
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners that use it are attached. Those
        // listeners only run after onCreate returns, so it is set by the time they speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s × 1000 = 40000 ms.
        long startTime = (long) (duration * 1000);

        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Cancelar el timer si isPaused es verdadero o isCanceled es verdadero
                } else {
                    // Whole seconds left, truncated: at 25999 ms the label shows 25.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining time over duration×10, which gives 100 at the
                    // start for any duration. With 40 s, 40000 / 400 = 100 at the start and 25000
                    // / 400 = 62 with 25 s left.
                    int ms = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(ms);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Runs only if no pause or cancel has stopped this timer first.
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, where resumeOnStart is
        // still false.
        gifImageView.startAnimation(); // Iniciar la animación GIF
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's listener, so the countdown restarts from timeRemaining
            // with the same speech cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left alone, so a screen paused by the
        // user stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer directly instead of waiting for the next tick, so it cannot run
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Detener la animación GIF
    }
    @Override
    public void onBackPressed() {
        // Back press does not leave the screen; it opens the close-routine dialog and pauses
        // instead.
        new DialogCerrarRutina(M12 .this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the timer when the countdown reaches its end. It zeroes the bar, gives the
     * optional whistle and spoken cue for the next exercise, then moves to P13 and finishes this
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String textToSpeak = ejercicioNext;
            ttsManager.initQueue(next + textToSpeak);
        }
        Intent intent = new Intent(getApplicationContext(), P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Inner class, so its buttons can set isCanceled and call this activity's methods. The
     * constructor builds and shows the dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =dialog.findViewById(R.id.buttonContinuar);

            //Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled and clears this task's activities, then opens
                    // the routine screen Clase6Nivel1Entreno16.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));
                }
            });

            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Requests an ad for the bottom banner. DEVICE_ID is registered as a test device on the
     * request. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        // Request a banner ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd is called.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //==========================================================================
    // AdMob banner specific methods
    //==========================================================================

    @Override
    public void onResume() {
        super.onResume();
        // Null check, so the lifecycle forwarding runs only when the banner view was found in the
        // layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner's ad activity while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
