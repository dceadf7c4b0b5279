/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise GIF from assets and
 * counts 45 seconds down on a text view and a progress bar. When time runs out it whistles, speaks
 * the next exercise's name and opens the next screen. Every countdown reads the shared isPaused
 * and isCanceled flags on each tick and stores the time left in timeRemaining, so the start
 * button, onStop and onStart can stop the timer and rebuild it from where it left off. A bottom ad
 * banner is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate; click handlers only run after onCreate
     * returns, so they always see it set.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, detail, share, close and back; the running timer cancels itself on its
     * next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, not just paused, so onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. It starts at 0, so it holds a real resume point only
     * after at least one tick has stored one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Subscription flags live in their own private file (mode 0), separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject(){return getApplicationContext().getSharedPreferences(PREF_FILE,0);}
    private SharedPreferences.Editor getPreferenceEditObject(){return getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();}
    /**
     * Returns false for any key never stored, so a device with no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes synchronously, so the flag is on disk when the call returns.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView botonInfo = findViewById(R.id.buttonInfoClases);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick; it
                // stays stopped until the start button is pressed again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(M8.this);
            }
        });

        ejercicioName      = getResources().getString(R.string.z37);
        ejercicioDesc      = getResources().getString(R.string.Desc_z37);
        ejercicioGif       = "z37.gif";
        // Forwarded unchanged to the detail screen as the "video" extra.
        ejercicioVideo     = "rOmAC7jScvU";
        ejercicioNext  = getResources().getString(R.string.z32);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the view is left without an
        // image, while later start and stop calls still reach it.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(ims);
            // set image to GIF
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {

        }

        // Copies into locals so the anonymous click listener below can capture them.
        String title = ejercicioName;
        String desc  = ejercicioDesc;
        String gif    = ejercicioGif;
        String video  = ejercicioVideo;

        ImageView ejercicio1 = findViewById(R.id.ejer8);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout verDetalle = findViewById(R.id.info);
        verDetalle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                gifImageView.stopAnimation();
                isPaused = true;
                intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; both the timer length (45 × 1000 = 45000 ms) and the
        // progress maths depend on it.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; otherwise the ad request is
        // made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonInicio = findViewById(R.id.continuar);
        buttonInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Start the countdown and tts
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value stored by a tick. The old timer is cancelled first,
                // and this new one picks up the remaining time.
                long time = timeRemaining;
                // The previous timer is cancelled first so two timers never write to the same
                // views and timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags are how the pause and exit buttons and dialogs stop a running
                        // timer, so every handler that leaves or pauses the screen must set them.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration × 10 is 450, so 45000 ms gives 100 and 22500 ms gives 50,
                            // making progress a percentage of the time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {onCountdownFinish();}
                }.start();
                // "voz" defaults to true, so voice prompts are on until the setting is stored as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag is set; the timer object keeps existing until its next tick sees
                // the flag and cancels it.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps onStop, which runs as this
                // screen goes away, from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.pausa);
                    String start = ejercicioName;
                    ttsManager.initQueue(continuar + start);
                }
                // Moves to the previous step's screen with no transition animation and finishes
                // this one, so it is not left on the back stack.
                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.pausa);
                    String start = ejercicioNext;
                    ttsManager.initQueue(continuar + start);
                }
                // Skips straight to the next step's screen, the same one reached when the
                // countdown finishes.
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's exit and continue buttons act on this activity's fields; continuing
                // leaves isPaused true, so the user must press start to resume.
                new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        // These must be assigned before the timer below is created, since its ticks write to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar draw mirrored, so it shrinks from the opposite side
        // as progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 44999 ms shows "44".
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // Resumes only when onStop interrupted a running countdown; pressing the start button
        // rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or left is not marked for resuming; only a running
        // one is paused here and resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick may have left a non-zero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless it is turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Announce the next exercise.
        if (sharedPref.getBoolean("voz", true)) {
            String continuar = getResources().getString(R.string.pausa);
            String start = ejercicioNext;
            ttsManager.initQueue(continuar + start);
        }

        // Same destination as the right button; finish keeps this screen off the back stack.
        Intent intent = new Intent(M8.this, P9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The listener below adds no handling for closing or loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is forwarded to the banner so it pauses, resumes and releases
        // together with the activity; the null check guards the case where the view is absent.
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
     * Builds and shows the exit dialog as soon as it is constructed; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir    = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the screen as left so onStop does not schedule a resume, then clears
                    // this task's activities and opens the routine overview screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Dismissing only closes the dialog; the paused flag set before it opened
                    // stays true.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
