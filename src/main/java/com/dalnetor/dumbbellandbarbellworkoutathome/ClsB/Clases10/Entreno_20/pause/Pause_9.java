/*
 * Runs the 60-second rest countdown before an exercise: it shows that exercise's GIF and name, and
 * when time runs out it plays a whistle, speaks the name and opens MainActivity9. The flags
 * isPaused, isCanceled and resumeOnStart, plus timeRemaining, are shared by the timer callbacks,
 * the buttons and the lifecycle methods. Pausing does not stop the timer at once; the next tick
 * sees the flag and cancels it, leaving timeRemaining as the restart point. The continue button,
 * and onStart after a backgrounding, build a fresh timer from that value.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by any button that pauses or leaves; the running timer's next tick reads it and cancels
     * itself, and onStop reads it to decide whether to schedule a resume.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another exercise or quits the routine, so onStop never
     * schedules a resume for a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a live tick; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the countdown was running, so onStart resumes it after the app
     * returns to the foreground.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor base for the progress value in onTick.
     */
    private int duration;
    private TextView textView;

    String ejercicioName;
    /**
     * Spoken by the previous-exercise arrow; here it holds the same string as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Subscription flags live in this file, apart from the default preferences that hold the sound
     * settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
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
    public boolean getSubscribeItemValueFromPref(String key_name)
    {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // bought.
        return getPreferenceObject().getBoolean(key_name, false);
    }
    public void saveSubscribeItemValueToPref(String key_name, boolean value)
    {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key_name, value).commit();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name= getResources().getString(R.string.man_m1_5);

        ejercicioName= getResources().getString(R.string.man_m1_5);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif="man_m1_5.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo= "UhgmoSGxTGU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Starts empty; if the asset cannot be opened the IOException is swallowed and the screen
        // works without an animation.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final locals so the anonymous click listener below can capture them.
        final String titulo2=ejercicioName;
        final String desc2=ejercicioDesc;
        final String gif2=ejercicioGif;
        final String video2=ejercicioVideo;

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Marking paused before leaving means onStop will not arm resumeOnStart, so the
                // countdown stays paused on return until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the nested checks
        // set the same GONE state), otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches; both read as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds × 1000 = 60000 ms, computed as an int and widened to long.
        long durationMillis = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(Pause_9.this);
            }
        });

        // Ticks every 100 ms; the first timer runs the full duration, later ones are built by the
        // continue button.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause is applied lazily: the tick after isPaused or isCanceled is set cancels
                // the timer and leaves timeRemaining at its last value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 gives 50
                    // and 599 gives 0.
                    int progress = (int) (millisUntilFinished/ (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    String hello = ejercicioName;
                    ttsManager.initQueue(hello);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task with the same affinity, so
                // back from the exercise does not return to the pause.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog opens while the flag is set; its continue and close buttons only
                // dismiss it, so the countdown stays paused until the continue arrow is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Lets the user pick the app that receives the plain-text share.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining; also invoked by onStart through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true) == true) {
                    String hello = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(hello);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Shadows the onCreate local; the new timer runs only for what was left, e.g.
                // 42300 ms if paused at that tick.
                long durationMillis = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking and finishing
                // together, which would open MainActivity9 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as divisor, so progress keeps its scale after
                            // a resume instead of restarting at 100.
                            int progress = (int) (millisUntilFinished/ (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String hello = ejercicioName;
                            ttsManager.initQueue(hello);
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

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String hello = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(hello);
                }
            }
        });

        // Both arrows set isCanceled so onStop arms no resume, then replace only this activity
        // with finish rather than finishAffinity.
        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String hello = ejercicio0Name;
                    ttsManager.initQueue(hello);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView proximo = (ImageView) findViewById(R.id.right);
        proximo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String hello = ejercicioName;
                    ttsManager.initQueue(hello);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Restarts the GIF every time the screen becomes visible, even if the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so the resume path is identical, including the spoken
            // continue prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a user pause or cancel is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than waiting for a tick, since ticks may not be
            // handled while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks for confirmation through the same dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit-routine dialog in its constructor; creating an instance is all a
     * caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the shapes in the dialog layout are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finish so the onStop that follows does not arm a resume, and the
                    // running timer cancels on its next tick.
                    isCanceled = true;
                    finish();
                    // Returns to the routine screen for this workout group after closing the
                    // pause.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno20.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Passed to addTestDevice so that device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        AdRequest bannerAd = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loaded only for non-subscribers; the listener callbacks below do nothing.
        mBottomBanner.loadAd(bannerAd);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // The banner comes from findViewById in onCreate; the null check covers a layout without
        // that view. The AdView is resumed, paused and destroyed along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
