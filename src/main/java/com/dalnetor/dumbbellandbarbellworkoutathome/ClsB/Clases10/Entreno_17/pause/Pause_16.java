/*
 * Runs a 10-second get-ready countdown before an exercise: it shows the exercise title and looping
 * GIF, drives a progress bar and a seconds label from a CountDownTimer, and when time runs out it
 * plays a whistle and speaks the exercise name, each if the preference allows, then opens
 * MainActivity16. Every control works through the shared isPaused, isCanceled and timeRemaining
 * fields. Pausing only sets a flag that the running timer checks on its next tick. Continuing
 * builds a new timer from the last recorded remaining time. onStop and onStart reuse this path to
 * suspend and resume the countdown while the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Carries its own close-confirmation dialog and bottom ad banner, and wires every on-screen button
 * in onCreate.
 */
public class Pause_16 extends AppCompatActivity {

    /**
     * Subscription flags live in this private file, apart from the default preferences that hold
     * the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the preferences are looked up again on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =   getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user counts as not subscribed until a flag
     * is stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc ;
    String ejercicioGif;
    /**
     * Created and initialised in onCreate; initQueue is then used for every spoken prompt.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that halts the countdown; the running timer reads it on each tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen, so a timer that is still running stops at its next
     * tick.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick that is not paused, and read by the continue button as the starting
     * time for the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        // Spoken when the back arrow returns to the previous exercise; the other strings describe
        // the exercise that follows this pause.
        ejercicio0Name = getResources().getString(R.string.barra_m9_11);
        ejercicioName = getResources().getString(R.string.barra_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_7);
        ejercicioGif = "barra_m9_7.gif";
        ejercicioVideo = "SMvzBHcu_UI";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView =  findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView cycled_circle = findViewById(R.id.ejer16);
        cycled_circle.setImageResource(R.drawable.ic_ejercicios);
        cycled_circle.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        // The countdown is paused before the detail screen opens. onStop then sees isPaused
        // already true and does not set resumeOnStart, so on return the timer stays paused until
        // the continue button is pressed.
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_16.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                Pause_16.this.startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and no ad is requested; otherwise an
        // ad is loaded.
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


        TextView nombre = findViewById(R.id.textPausa);
        nombre.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Duration in seconds, on which all timing depends: 10 gives 10000 ms for the timer and a
        // divisor of 100 for the progress percentage.
        duration = Integer.parseInt("10");


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped as it empties.
        progressBar.setRotation(180.0f);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Integer multiplication widened to long: 10 * 1000 = 10000 ms.
        long milliseconds = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_16.this);

            }
        });

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause takes effect here: the timer cancels itself on the next tick after the
                // flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are truncated, e.g. 7300 ms shows "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished  / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // Both sound switches default to true when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                Pause_16.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task that
                // share its affinity, so back does not return to this pause.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the dialog, then pauses; the countdown stays paused whichever dialog
                // button is chosen, except "salir", which leaves.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });
        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it does not resume on its own after the
                // chooser closes.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        // The resume path, also triggered by onStart through performClick. It announces the resume
        // by voice, clears both flags and restarts the countdown from timeRemaining.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Captured before the old timer is cancelled, so the new timer starts exactly
                // where the last recorded tick left off.
                final long remainingTime = timeRemaining;

                // Cancelling first keeps two timers from ticking at once if continue is pressed
                // while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer that covers only the remaining time, while the progress below still
                // divides by the full duration. For example, 4200 ms left gives 4200 / 100 = 42,
                // so the bar picks up at the same percentage.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);

                        // Same finish sequence as the first timer, so a resumed countdown ends the
                        // same way.
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        Pause_16.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView buttonPausa =  findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; it stops itself on its next tick, and
                // timeRemaining keeps the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes any running timer cancel itself, so its onFinish cannot
                // open MainActivity16 a second time after this navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String libre = ejercicioName;
                    ttsManager.initQueue(libre);
                }

                // Unlike onFinish, this uses finish(), so only this activity is closed.
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                Pause_16.this.startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_16.this.finish();
            }
        });
        ImageView bottonback = findViewById(R.id.left);
        bottonback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same exit as the next arrow, but it speaks the previous exercise's name and
                // opens MainActivity15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String libre = ejercicio0Name;
                    ttsManager.initQueue(libre);
                }


                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                Pause_16.this.startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_16.this.finish();
            }
        });

    }

    /**
     * On the first start resumeOnStart is false, so only the GIF animation restarts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, so resuming also speaks its prompt when voice is
            // enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was actually running is suspended and marked for resume; one the user
     * had paused stays paused when the screen comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, because ticks may not arrive while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back shows the close confirmation instead of leaving, and pauses the countdown.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog right away; callers do not keep the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dlg = new Dialog(context);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dlg.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dlg.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dlg.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dlg.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes a timer that is still ticking stop itself, so it cannot
                    // launch MainActivity16 after the user has quit.
                    isCanceled = true;
                    finish();
                    startActivity((new Intent(getApplicationContext(),   Clase10ActivityEntreno17.class)));

                }
            });

            // Only dismisses; the countdown stays paused until the continue icon on the screen is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }



    /**
     * The request registers DEVICE_ID as a test device; the listener is attached after loadAd and
     * its callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The lifecycle calls are forwarded to the banner only when the view was found, so the ad
        // pauses, resumes and is released along with the activity.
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
