/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF read
 * from assets, and a 35-second countdown with a progress bar and spoken cues. The countdown is
 * driven by a CountDownTimer whose ticks check the shared isPaused and isCanceled flags, so the
 * pause, navigation and dialog paths stop it just by setting those flags. The continue button
 * rebuilds a timer from timeRemaining. When the count ends, or the right arrow is pressed, the
 * screen moves on to Pause_13, and the left arrow goes to Pause_12. Subscription flags stored in
 * PREF_FILE decide whether a bottom banner ad is loaded, and the banner follows the activity
 * lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id when the banner is set up.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    /**
     * Exercise data is set once in onCreate; the name is spoken by the left arrow, and
     * ejercicioNext is the name announced before moving to Pause_13.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so ticks map onto
     * values from 100 down to 0.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * isPaused and isCanceled are read on every tick by whichever timer is running, and setting
     * either makes that timer cancel itself on its next tick, within about 100 ms. isCanceled
     * marks leaving the screen, so onStop does not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the count was running, so that onStart can resume it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the 'voz' (spoken cues) and 'pito' (whistle) switches, both read
     * as on when absent.
     */
    private SharedPreferences sharedPref;

    /**
     * A separate preference file, opened with mode 0 (private), that holds the subscription flags
     * checked before the banner is loaded.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences prefObject = getPreferenceObject();
        return prefObject.getBoolean(item, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Texts come from string resources and the GIF from an assets file name; ejercicioNext
        // names the exercise that follows and is used in spoken cues.
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        ejercicioNext = getResources().getString(R.string.man_m6_3);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final TextView tv1 = findViewById(R.id.titulo);
        tv1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole into memory and handed to the view as bytes; if the asset cannot
        // be opened, the view is left without an animation and the rest of the screen still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoo = findViewById(R.id.info);
        // Opening the detail screen stops the animation and pauses the count; on return the count
        // stays paused until continue is pressed.
        infoo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity12.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 35 seconds, which gives 35000 ms for the timer and 35 * 10 = 350 as
        // the progress divisor.
        String duracion = "35";
        duration = Integer.parseInt(duracion);

        // Boton i-Clases
        ImageView i_clases_b = findViewById(R.id.buttonInfoClases);
        i_clases_b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the count while the info dialog is shown; nothing here resumes it.
                new DialogInfoClase9Entreno4(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // the monthly, biyearly and yearly flags are all false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer is built from timeRemaining after the old one is cancelled. Both
                // flags are reset first; otherwise this timer's first tick would cancel it straight
                // away.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate, but starts from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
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
                // The spoken resume cue is queued after the timer starts, and only when voice cues
                // are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only sets isPaused; the running timer cancels itself on its next tick and leaves
                // timeRemaining at the last value it recorded.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags stop the timer and also tell onStop not to schedule a resume once
                // this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String end = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // Announces the pause text followed by this exercise's own name, then goes to
                    // Pause_12 without a transition animation.
                    ttsManager.initQueue(end + name);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as the left arrow, except that the cue names the next exercise and the
                // target is Pause_13, the same screen a finished count leads to.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String end = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(end + name);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton cerrar
        ImageView cerrarr_ = findViewById(R.id.buttonClose);
        cerrarr_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the close dialog and pauses. The dialog's continue button only dismisses
                // it, so the count stays paused until the screen's continue button is pressed.
                new MainActivity12.DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store listing address as plain text through the system chooser.
                String shareText = "https://play.google.com/store/apps/details?id=" +
                        "com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Rotated 180 degrees, so the bar is drawn mirrored as progress falls from 100 to 0.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, after the click listeners are registered; the listeners
        // only use it when clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 = 35000 ms, ticking every 100 ms.
        long millisecondsDuration = duration * 1000; //Milliseconds
        countDownTimer = new CountDownTimer(millisecondsDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // With 35000 ms left, 35000 / 350 = 100; with 17500 ms left the result is 50;
                    // under 350 ms left, integer division brings it to 0.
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

    /**
     * onStart always restarts the GIF. When onStop interrupted a running count, it resumes that
     * count by replaying the continue button, which also rebuilds the timer and speaks the resume
     * cue.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running count is marked for resume; a count already paused by the user or cancelled
     * by navigation stays as it is when the activity comes back.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the count.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the close-routine dialog as soon as it is constructed; callers keep no
         * reference to it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background, so that only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled before finish stops any running timer on its next tick
                    // and keeps onStop from scheduling a resume; the user is then sent to
                    // Clase10ActivityEntreno8.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(),
                            Clase10ActivityEntreno8.class));
                    dialog.dismiss();
                    finish();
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
     * Called from either timer's onFinish. It sets the bar to 0, optionally whistles and announces
     * the next exercise, then replaces this screen with Pause_13 without a transition animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String descanso = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(descanso + ejercicio);
        }
        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad for the bottom view; both listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);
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
     * Lifecycle calls are forwarded to the banner so that it resumes and pauses along with the
     * screen, and each call is skipped when the banner reference is null.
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
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
