/*
 * Runs one timed exercise screen of a workout, a 20-second countdown with an animated GIF, spoken
 * cues and a bottom ad banner. A single CountDownTimer drives the display, and the shared flags
 * isPaused and isCanceled stop it: each tick checks them and cancels the timer itself, saving the
 * last remaining time in timeRemaining. The continue button builds a new timer from that saved
 * time, and onStop/onStart use the same path to pause and resume across visibility changes. When
 * the countdown ends, or the right arrow is pressed, the screen moves to P3; the left arrow moves
 * to P2. In both cases this activity is finished, so it does not stay on the back stack.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Added to the ad request as a test device identifier in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    /**
     * Every timer tick reads this flag; setting it true makes the next tick cancel the running
     * timer rather than stopping it here.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so any tick still pending cancels its timer instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while the timer was active; the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it automatically, but not
     * after a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    // Ruta para el fichero de Preferencias
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets both the initial timer length and the scale of the
     * progress bar.
     */
    private int duration;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    /**
     * Mode 0 is private mode; this named file holds the subscription flags, separate from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit() writes synchronously and its result is ignored.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only stops the GIF and pauses; none of these handlers restarts the timer, so the
                // user must press continue afterwards.
                new DialogInfoClases4Nivel2Entreno3(M2.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        ejercicioNext = getResources().getString(R.string.z78);//sig

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the screen carries on
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them as extras for the
        // detail screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer2);

        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // obtenemos una referencia al fichero de preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parses to 20, giving 20 seconds (20000 ms) for the countdown.
        duration = Integer.parseInt("20");

        // AD - Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Sin anuncios con cualquier suscripción
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Resumes the countdown, and onStart also triggers it through performClick after the
        // activity returns to the foreground.
        final ImageView btnRestart = findViewById(R.id.continuar);
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancelling any earlier timer first keeps two timers from ticking at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 19999 ms displays as 19.
                            textView.setText(String.valueOf(l / 1000));

                            // Progress is the remaining time as a share of the total: with
                            // duration 20, totalTime is 200, so l = 10000 ms gives 50 and l =
                            // 20000 gives 100.
                            int totalTime = duration * 10;
                            int width = (int) (l / totalTime);

                            progressBar.setProgress(width);

                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Voice cues are on by default when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String cuenta = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cuenta);
                }
            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only sets the flag; the timer keeps running until its next tick sees isPaused,
                // within about 100 ms, and cancels itself.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String cuenta = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cuenta);
                }

                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that a tick arriving before finish() takes effect cancels
                // the timer instead of touching views.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    // The next-exercise label is appended directly to the "pausa" string with no
                    // separator.
                    String next = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                // Passing 0, 0 suppresses the transition animation, so moving between exercises
                // looks like one continuous screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Building the inner class shows the dialog; the timer is paused here and is not
                // resumed when the dialog is dismissed.
                new DialogCerrarRutina(M2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be assigned before the timer below starts, because onTick writes to
        // them.
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws it from the opposite end, so its fill shrinks from
        // that side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTS Manager...
        ttsManager = new TTSManager();
        // Initialized before the first timer starts; the click handlers that queue speech can only
        // run after onCreate returns.
        ttsManager.init(this);

        // 20 seconds times 1000 gives 20000 ms; ticks fire every 100 ms.
        long totalTime = duration * 1000;

        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));

                    int totalTime = duration * 10;
                    int width = (int) (l / totalTime);

                    progressBar.setProgress(width);

                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // False on the first start, so on launch this only restarts the GIF animation and the
        // timer started in onCreate keeps running.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; if it was already paused or
        // canceled, it stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back navigation with the close-routine dialog and pauses the exercise
     * meanwhile.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer instance completes; the whistle and the voice cue
     * are each controlled by a preference that defaults to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(next);
        }

        // Same destination as the right arrow, so finishing the countdown and skipping forward
        // lead to the same next screen.
        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Helper method for AD banner intialization
    private void setUpBottomBanner() {
        // Built only for non-subscribers; subscribers get the banner hidden in onCreate and never
        // reach this request.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ads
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

    // AdView callbacks
    @Override
    public void onResume() {
        // The banner is forwarded the activity's resume, pause and destroy; the null checks cover
        // lifecycle calls that come before onCreate assigned it.
        super.onResume();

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
        // Destroying the banner releases its resources once the activity is gone.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its handlers can set isCanceled and call this activity's
     * finishAffinity and startActivity directly; the constructor builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it, like the close
            // icon and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown canceled so any tick still pending stops its timer
                    // before the task's activities are finished.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the same task, and
                    // then the routine's overview screen C4N2E3 is opened fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E3.class));
                }
            });
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
