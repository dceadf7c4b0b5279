/*
 * Runs a ten-second get-ready countdown before one giant-set exercise, showing its title, an
 * animated GIF from assets and a progress bar, then moves on to the next exercise screen. The
 * running timer, the listeners and the lifecycle callbacks share the isPaused, isCanceled and
 * timeRemaining fields. Pausing only sets a flag, and the timer stops itself on its next tick.
 * Resuming builds a new timer from the last remaining time. When the countdown ends, an optional
 * whistle and spoken exercise name play before MainActivity9 starts; a bottom banner ad shows
 * unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Uses two preference stores: the private PREF_FILE store for subscription flags, and the default
 * shared preferences for the "pito" (whistle) and "voz" (voice) switches, which both default to
 * true when absent.
 */
public class Pause_9 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds. It is also the divisor base for the progress value, so it
     * must not be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Pausing and cancelling are separate. A paused timer can be resumed with continuar, while a
     * canceled one has been left through navigation or the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Resuming starts a new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown is interrupted by the activity leaving the screen.
     * onStart then resumes it automatically.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";

    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Both helpers open the same MODE_PRIVATE store named PREF_FILE on every call. Nothing is
     * cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the user is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String value, boolean purchaseValue) {
        getPreferenceEditObject().putBoolean(value, purchaseValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so rotation never recreates the activity
        // mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is spoken when the user steps back to the previous screen. ejercicioName
        // is the title and is spoken when moving forward.
        ejercicio0Name = getResources().getString(R.string.man_m1_7);
        ejercicioName = getResources().getString(R.string.man_m1_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The whole GIF asset is read into memory and handed to the view. If the asset cannot be
        // opened or read, the exception is swallowed and the view stays empty instead of crashing.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Tints the step icon for this position red with SRC_IN, so the icon's shape is kept and
        // only its colour changes.
        ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final copies of the exercise fields, captured by the info listener and sent as extras.
        final String titulo2;
        final String desc;
        final String gif;
        final String video;

        titulo2 = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen. The countdown only restarts when
        // continuar is pressed (or through onStart if it had been running).
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

	
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true, and an ad is loaded
        // otherwise. When monthly is false, the biyearly and yearly flags are not read at all.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // These are the user settings for the whistle and the voice, separate from the
        // subscription store above.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain in the opposite direction as the progress
        // falls toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // A long copy, so that timerDuration * 1000 is computed in long arithmetic. Being
        // effectively final, it can also be read inside both anonymous timers.
        long timerDuration = (long) duration;

        ImageView buttonInfoMotiv = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and builds the giant-set info dialog for this activity.
        buttonInfoMotiv.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {

                        gifImageView.stopAnimation();
                        isPaused = true;


                        DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_9.this);

                    }
                }
        );

        // Ticks every 100 ms over duration seconds, which is 10000 ms here.
        countDownTimer = new CountDownTimer(timerDuration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause never cancels the timer directly. The next tick sees the flag and
                // cancels it, so at most about one tick interval passes after the click.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With timerDuration 10 the divisor is 100, so 10000 ms left gives 100, 5000
                    // gives 50 and 950 gives 9. The text above floors too, showing 9 for 9950 ms.
                    int progress = (int) (millisUntilFinished / (timerDuration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if it is paused or canceled
                    cancel();
                }
            }
            // Runs only when the timer reaches zero without being canceled. It plays the cues,
            // empties the bar and moves to the exercise.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so Back from MainActivity9 does not return to this pause.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Pauses the countdown and opens the exit dialog. Dismissing the dialog leaves the
        // countdown paused.
        ImageView closePause = findViewById(R.id.buttonClose);
        closePause.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);

                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        // Pauses the countdown and offers a plain-text share of the app's store page through the
        // system chooser.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));
                    }
                }
        );


        // Resumes after any pause. onStart also triggers it through performClick after the
        // activity comes back on screen.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }

                        gifImageView.startAnimation();

                        isPaused = false;
                        isCanceled = false;

                        // Cancels whatever timer is still held, so only one timer can drive the
                        // text and bar. This matters when continuar is pressed while the countdown
                        // is already running.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Starts from timeRemaining, but progress is still divided by the full
                        // timerDuration. For example, resuming at 4300 ms starts the bar at 43,
                        // not back at 100.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (timerDuration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }
                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());

                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String text = ejercicioName;
                                    ttsManager.initQueue(text);
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        // Only pauses and, if voice is enabled, announces the pause. The timer stops itself on its
        // next tick.
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // Skips back to MainActivity8. Both flags are set first, so any tick still pending cancels
        // the old timer instead of updating the UI.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }
                        Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        // Skips the rest of the countdown and goes straight to MainActivity9 without the whistle.
        // Unlike onFinish, it uses finish() and leaves the activities below in place.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                            }
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

    }

    /**
     * Restarts the GIF after onStop halted it. The countdown resumes here only if onStop
     * interrupted a running one, never after a pause the user asked for.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Records an auto-resume only when the countdown was running. A countdown already paused by
     * the user stays paused when the user returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * Back does not leave immediately. It pauses the countdown and asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance is enough, since the constructor shows the dialog. The object only
     * wires up the dialog's three buttons.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context _context) {

            final Dialog dialog = new Dialog(_context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or tapping outside also just dismisses, with the countdown left
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            // Marks the countdown canceled so a stray tick stops the timer, then returns to the
            // level screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });

            // Only closes the dialog, the same as the close icon. The user still has to press
            // continuar to restart the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /***********************    ADMOB   ********************************/


    /**
     * Initialises the banner at the bottom of the screen
     */
    private void setUpBottomBanner() {
        // Requests built with addTestDevice are served as test ads on the device whose id matches
        // DEVICE_ID.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(bottomBannerRequest);
        // Both callbacks are empty, so load and close events have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Bottom Ad loaded
            }

            @Override
            public void onAdClosed() {
                //Bottom Ad is Closed
            }
        });
    }
	
	 public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The banner's own pause, resume and destroy follow the activity's lifecycle. The null checks
     * guard against mBottomBanner not being set.
     */
    @Override
    public void onResume() {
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
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
