/*
 * Runs one timed exercise screen: it shows a title, an animated GIF loaded from assets and a
 * 35-second countdown, with spoken cues and an optional banner ad. Two flags, isPaused and
 * isCanceled, control the countdown, and the click handlers and lifecycle callbacks set them. A
 * running timer checks them on each 100 ms tick and cancels itself, leaving timeRemaining as the
 * point to resume from. Continuing builds a fresh timer from timeRemaining, and onStop and onStart
 * pause and resume it through resumeOnStart. When the count ends, or an arrow is pressed, the
 * screen speaks a cue, opens a pause screen and finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Named preferences file that holds the subscription flags; the voice and whistle settings
     * come from the default preferences instead (see sharedPref).
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only once the value is stored, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions; a running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; unlike isPaused alone, it also stops onStop from
     * arranging an automatic resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     Exercise duration in seconds.
     */
    private int duration;

    /**
     * Last millisecond count seen by a tick; the continue button starts its new timer from it. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so that onStart can restart it by
     * simulating a continue click.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_8);
        ejercicioGif = "barra_m1_8.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "X7-hLipTyZY";
        // Name of the following exercise, spoken before moving to the pause screen that comes
        // after this one.
        ejercicioNext = getResources().getString(R.string.man_m2_3);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset file into memory; if it cannot be opened, the exception is
            // swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView5 = findViewById(R.id.ejer12);
        imageView5.setImageResource(R.drawable.ic_tool_8);

        // Final copies so that the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops on its next tick and stays stopped after
                // returning until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The voice ("voz") and whistle ("pito") switches are read from here with a default of
        // true, so both are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);
        String seconds = "35";
        // duration is in seconds; the timer length is built from it below, and the progress
        // formula divides by it.
        duration = Integer.parseInt(seconds);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(MainActivity12.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // If any one of the three subscription flags is true, the banner is hidden; otherwise an
        // ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView imageView11 = findViewById(R.id.continuar);
        imageView11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled; the replacement counts down from here
                // rather than from the full duration.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cancelling from inside onTick is how the flags take effect. A pause can
                        // therefore lag by up to one 100 ms interval, and timeRemaining keeps the
                        // value of the last unpaused tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales remaining milliseconds to 0–100. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Spoken only when the voice switch is on.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageView1 = findViewById(R.id.pausa);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });

        ImageView imageView12 = findViewById(R.id.left);
        imageView12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer stops and onStop, which runs as this screen
                // leaves, does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // The spoken cue is the pause text followed directly by this exercise's name,
                    // with nothing inserted between them.
                    String textejer = text + ejer;
                    ttsManager.initQueue(textejer);

                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView2 = findViewById(R.id.right);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    String textejer = text + ejer;
                    ttsManager.initQueue(textejer);

                }
                // The right arrow leads to the same pause screen as a finished countdown.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose2 = findViewById(R.id.buttonClose);
        buttonClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the dialog also pauses. Closing it with its close or continue button
                // does not resume, so the user must press continue.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn reversed as progress drops from 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after all listeners are attached but before any of them can run, since clicks
        // are only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int seconds1 = duration;
        // The 35 seconds become 35000 ms; seconds1 * 1000 is computed in int arithmetic and
        // widened to long afterwards.
        long duration1 = seconds1 * 1000;

        // Ticks every 100 ms. Its onTick matches the continue handler's timer, so both update
        // timeRemaining, the text and the bar the same way.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes through the continue button's handler, so the same timer rebuilding and voice
        // cue apply.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a user pause or a
        // departure leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: the screen stays open behind the dialog and the
        // countdown pauses.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs to zero without its tick having seen either flag set.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays by default unless the "pito" setting was stored as false.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true) == true) {
            String text = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            String textejer = text + ejer;
            ttsManager.initQueue(textejer);

        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish removes this screen from the back stack, so going back from the pause screen does
        // not return to it.
        finish();
    }


    private void setUpBottomBanner() {
        // The request is built with the fixed device id registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events cause no further action.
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
        // Lifecycle calls are forwarded to the banner whether or not it was hidden for a
        // subscriber, since the view is always looked up in onCreate.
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

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Builds and shows the quit confirmation inside its constructor; callers create an instance
     * only for that effect and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activityContext) {

            final Dialog dialog = new Dialog(activityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back only dismisses it and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView clo = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button back = dialog.findViewById(R.id.buttonContinuar);

            clo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // isCanceled stops the countdown on its next tick and keeps onStop from
                        // scheduling a resume before the screen finishes.
                        isCanceled = true;

                        // Goes to the workout's list screen, building the intent from the
                        // application context rather than the dialog's context.
                        Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno16.class);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                }
            });

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
