/*
 * Runs one timed exercise screen of a giant-set workout: it shows the exercise's animated GIF and
 * title and counts down 35 seconds on a text label and a progress bar. Two flags, isPaused and
 * isCanceled, are shared by every button, the lifecycle callbacks and the active CountDownTimer.
 * The timer polls these flags every 100 ms and cancels itself when either is set, while
 * timeRemaining keeps the last value it ticked. The continue button builds a fresh timer from that
 * value. When the countdown ends, or the right arrow is pressed, the screen opens Pause_7 and
 * finishes; the left arrow opens Pause_6 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each screen copy differs only in the exercise strings and asset names set at the top of onCreate
 * and in the pause screens it opens.
 */
public class MainActivity6 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * The default shared preferences, read for the "voz" (spoken prompts) and "pito" (whistle)
     * switches, both true when unset; they are separate from the PREF_FILE store used for
     * subscriptions.
     */
    private SharedPreferences sharedPref;

    /**
     * Asset file name, loaded from the app's assets folder into the GIF view and passed on to the
     * detail screen.
     */
    String ejercicioGif;

    String ejercicioVideo;

    String ejercicioName;

    String ejercicioDesc;

    String ejercicioNext;

    /**
     * Created near the end of onCreate, after the click listeners are set up; this only works
     * because no listener can fire before onCreate returns.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every control that stops the exercise; the running timer sees it on its next tick and
     * cancels itself, so pausing takes up to 100 ms to take effect.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; unlike isPaused it is cleared only by the continue button.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;


    private AdView mBottomBanner;

    //shared preference
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the file.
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
     * A key that has never been saved reads as false, so a user with no stored subscription sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // These five values are the only per-exercise data; the name and the next exercise's name
        // are also read out by the voice prompts.
        ejercicioName = getResources().getString(R.string.man_m8_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_13);
        ejercicioGif = "man_m8_13.gif";
        ejercicioVideo = "PvTe4FS6EcA";
        ejercicioNext = getResources().getString(R.string.man_m8_1);

        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_05);

        TextView textViewLa = findViewById(R.id.titulo);
        textViewLa.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the screen stays usable with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView loft = findViewById(R.id.ejer6);
        loft.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(@NonNull View v) {
                //pausar video
                gifImageView.stopAnimation();

                // Opening the detail screen pauses the countdown; it resumes only through the
                // continue button or the onStop/onStart path.
                isPaused = true;

                Intent ir = new Intent(MainActivity6.this, DetailActCls.class);
                ir.putExtra("titulo", titulo);
                ir.putExtra("desc", desc);
                ir.putExtra("gif", gif);
                ir.putExtra("video", video);
                startActivity(ir);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";
        // Duration in seconds; 35 gives a 35000 ms countdown and is also the divisor base for the
        // progress value.
        duration = Integer.parseInt(time);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener(){
            public void onClick(@NonNull View v) {
                //pausar video
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(MainActivity6.this);
            }
        });

        // Ads are suppressed if any one of the three subscription flags is true.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //play gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Stops any timer that is still alive before replacing it, so two timers cannot
                // both tick and race on timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The body matches the initial timer in onCreate; only the starting time differs.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused) {
                            if (isCanceled) {
                                cancel();
                            } else {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Dividing by duration*10 maps the remaining time onto 0–100: with
                                // 35 s, 35000 ms gives 100, 17500 ms gives 50 and anything under
                                // 350 ms gives 0.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                        } else {
                            // A paused tick cancels without saving, so timeRemaining keeps the
                            // last unpaused value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the voice switch is on, which is the default.
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //pausar video
                gifImageView.stopAnimation();
                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                // The flag is set after the voice prompt is queued; the timer still stops on its
                // next tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer cancels on its next tick instead
                // of firing onFinish after the activity has finished.
                isPaused = true;
                isCanceled = true;
                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto1 + texto2);
                }

                // Zero animations make the switch to the pause screen instant, and finish()
                // removes this screen from the back stack.
                Intent start = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto1 + texto2);
                }

                // Same destination as the natural end of the countdown, but it skips the whistle.
                Intent start = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener(){
            public void onClick(@NonNull View v) {
                // The dialog is shown first; the animation and timer are then paused while it is
                // open.
                new DialogCerrarRutina(MainActivity6.this);
                //pausar video
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(@NonNull View v) {
                //pausar video
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                MainActivity6.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the other side as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int; 35 * 1000 = 35000 fits easily.
        long milisegundos = duration * 1000;
        // Starts counting as soon as the screen is created, with no user action needed.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused) {
                    if (isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Call this in onStart()
        gifImageView.startAnimation();
        // Clicking continue restarts the timer from timeRemaining, and also replays the continue
        // voice prompt when voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is saved for auto-resume; if the user had
        // paused or left, it stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //Call this in onStop()
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back never leaves directly; the user must confirm through the dialog.
        new DialogCerrarRutina(this);
        //pausar video
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds, wires and shows the dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back closes the dialog but leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // Marks the timer to cancel on its next tick, then goes back to the workout
                    // overview.
                    isCanceled = true;
                    Intent start = new Intent(getApplicationContext(), Clase13ActivityEntreno5.class);
                    startActivity(start);
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer is running, once the full time has elapsed without a
     * pause.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on, which is the default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //voice
        if (sharedPref.getBoolean("voz", true)) {
            String texto1 = getResources().getString(R.string.pausa);
            String texto2 = ejercicioNext;
            ttsManager.initQueue(texto1 + texto2);
        }
        // Finishing here keeps each exercise screen single-use: the pause screen is the only way
        // forward.
        Intent start = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(start);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only from onCreate when no subscription flag is set; otherwise the banner is hidden
     * and never loaded.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd; its callbacks are empty.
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
        // The banner is null only if onCreate did not reach its lookup; when it is hidden but
        // never loaded, these calls still run on it.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view once the activity is destroyed, after finish() or by the system.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
