/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF loaded from assets,
 * a countdown of 35 seconds with a progress bar, and a bottom banner ad unless a subscription flag
 * is stored. Every button and lifecycle callback talks to the running countdown only through the
 * shared isPaused and isCanceled flags and the timeRemaining value. The timer checks those flags
 * on each tick and cancels itself, while the continue button rebuilds a fresh timer from
 * timeRemaining. When the countdown ends, or the next or previous arrow is pressed, the screen
 * optionally speaks a cue, opens the neighbouring exercise screen P7 or P6, and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both treated as on when the key is absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Separate preference file that holds only the subscription booleans; it is opened with mode
     * 0, the private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit(), so the write finishes synchronously before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /** Device ID */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    // Variables de datos de ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; also the divisor base for progress, so changing it
     * rescales the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button restarts from here, and it
     * stays 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running timer was interrupted, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnDialogo = findViewById(R.id.buttonInfoClases);

        btnDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the timer; nothing here resumes
                // it, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true; // Establecer isPaused en true
                new DialogInfoClases5Nivel2Entreno15(M6.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z52);

        ImageView image1 = findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_05);

        TextView title1= findViewById(R.id.titulo);
        title1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF asset could not be read; the screen works without it
        }

        // Fixed copies of the exercise data, captured by the click listener below and sent to
        // DetailActCls as the "titulo", "desc", "gif" and "video" extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView imageView6 = findViewById(R.id.ejer6);
        imageView6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // Detiene la animación del GIF
                isPaused = true;
                // Like the info dialog, leaving for the detail screen pauses the countdown; onStop
                // will not mark it for resume because isPaused is already true.
                Intent detalle = new Intent(M6.this, DetailActCls.class);
                detalle.putExtra("titulo", title);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds; onCreate later turns this into 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        // Add bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Subscription Status
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly key is true; the ad is loaded only in the
            // else branch, when that key is false or missing.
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

        //Boton de continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the duration field, which is why the progress formula below
                // reaches the field through M6.this.duration.
                long duration = timeRemaining;

                // Cancels any previous timer first so two timers never tick into the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress equals the remaining ms divided by duration * 10; with 35 s
                            // that is ms / 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (M6.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that sees the pause or cancel flag stops this timer;
                            // timeRemaining keeps the last unpaused value for the next restart.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);

                }
            }
        });

        //Boton de pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer notices it on its next tick, at most about
        // 100 ms later, and cancels itself.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);

                }

                isPaused = true;
            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick before this screen is
                // replaced, so it cannot also fire onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String nombreEJercicio = ejercicioName;
                    // The cue is the pausa string directly followed by the current exercise name,
                    // with no separator added.
                    String full = textToSpeak + nombreEJercicio;
                    ttsManager.initQueue(full);

                }

                // No transition animation is used and this activity is finished, so the back stack
                // does not grow as the user steps between exercises.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    // The next arrow announces the following exercise, the same cue that
                    // onCountdownFinish speaks when time runs out.
                    String nombreEJercicio = ejercicioNext;
                    String full = textToSpeak + nombreEJercicio;
                    ttsManager.initQueue(full);

                }

                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The close dialog leaves the timer paused; dismissing it does not resume the
                // countdown.
                new DialogCerrarRutina(M6.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        //Barra de progreso de tiempo
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the
        // remaining-time progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are registered, which is fine because they read ttsManager
        // only when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer multiplication: 35 * 1000 = 35000 ms before it is widened to long.
        long millis = duration * 1000;

        // start the countdown timer
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Every button that sets isPaused or isCanceled relies on this check to end the
                // running timer.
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
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so the new timer starts from
            // timeRemaining and the spoken resume cue plays if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is paused and flagged for resume; a screen the
        // user had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the timer.
        new DialogCerrarRutina(M6.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Builds and shows its dialog from the constructor, so creating an instance is all a caller
     * needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sets the cancel flag so the timer stops on its next tick instead of reaching
                    // onCountdownFinish.
                    isCanceled = true;

                    // finishAffinity ends this activity and those below it in the task, then the
                    // plan screen C5N2E15 is started as the new destination.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C5N2E15.class);
                    startActivity(intent);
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

    /**
     * Shared by both timers' onFinish: it resets the bar, plays the whistle and the spoken cue if
     * enabled, then moves on to P7 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String nombreEJercicio = ejercicioNext;
            String full = textToSpeak + nombreEJercicio;
            ttsManager.initQueue(full);

        }

        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner para Version de Sponsor
    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device before the ad is loaded into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener's two callbacks have empty bodies, so load and close events have no effect.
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
     * Called when returning to the activity
     */

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so the null check only guards against lifecycle
        // calls before that assignment.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView with the activity stops its ad work while the screen is in the
            // background.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the AdView's resources after the activity has run its own teardown.
            mBottomBanner.destroy();
        }
    }

}
