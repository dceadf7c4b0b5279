/*
 * Runs a one-minute rest screen before an exercise: it shows that exercise's name and looping GIF,
 * counts down on a text field and a progress bar, then plays a whistle and speaks the name (each
 * per preference) and opens MainActivity24. Pausing and resuming share three fields: isPaused and
 * isCanceled make the running timer cancel itself on its next tick, and timeRemaining lets the
 * continue button build a fresh timer from where the old one stopped. onStop and onStart reuse
 * that path through resumeOnStart. Subscription flags in the "MyPrfDB" preferences decide whether
 * the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every interaction that leaves or interrupts the countdown first sets isPaused, so the timer
 * stops without being cancelled directly.
 */
public class Pause_24 extends AppCompatActivity {
    /**
     * Rest length in whole seconds; it sets the timer length and is also the divisor for the
     * progress value.
     */
    private int duration;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Preference file holding the subscription flags, separate from the default preferences that
     * hold the sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; cleared only by the continue path.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrow buttons and the exit choice in the close dialog, where the screen is being
     * left for good.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied on each live tick so continue can restart from that point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes it; a rest the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is what the left arrow speaks; ejercicioName is shown as the title and spoken
     * when moving forward.
     */
    String ejercicioGif,ejercicioName, ejercicio0Name,ejercicioDesc,ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_NAME) {
        SharedPreferences preferences = getPreferenceObject();
        return preferences.getBoolean(KEY_NAME, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String KEY_NAME, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(KEY_NAME, value).commit();
    }

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation never recreates the activity and restarts
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name=getResources().getString(R.string.barra_m7_12);
        ejercicioName=getResources().getString(R.string.barra_m7_12);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m7_12);
        // Asset file name; it is loaded below and also passed on to the detail screen.
        ejercicioGif="barra_m7_12.gif";
        ejercicioVideo="5pr-9FUZFX0";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // loading GIF from binary data
        final InputStream inputStream;
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened, the exception is dropped and no animation plays.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView iv = findViewById(R.id.ejer24);
        iv.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon with the red colour resource, using SRC_IN so only the icon's
        // shape takes the colour.
        iv.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_14);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final String linkShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

        LinearLayout info = findViewById(R.id.info);
        // Opens the exercise detail screen with its title, description, GIF name and video id,
        // after pausing the rest countdown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(Pause_24.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set and ads load only when it is not; the
        // biyearly and yearly flags are read only inside that branch and also just hide the
        // banner.
        Boolean subsEnabledPrefValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subsEnabledPrefValue) {
            mBottomBanner.setVisibility(View.GONE);
            Boolean subsEnabledPrefValue2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subsEnabledPrefValue2) {
                mBottomBanner.setVisibility(View.GONE);
                Boolean subsEnabledPrefValue3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subsEnabledPrefValue3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textView1 = (TextView) findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        // Default preferences hold the sound options: "pito" for the whistle and "voz" for speech,
        // both on unless set to false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "60";
        // Parses the fixed "60", so the rest is always 60 seconds here.
        this.duration = Integer.parseInt(seconds);

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 milliseconds for the first timer.
        long tiempo = this.duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Shows the class info dialog and pauses; the countdown continues only after the continue
        // button is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClase14 openDialog = new DialogInfoClase14(Pause_24.this);
            }
        });

        // Built with the total milliseconds and a 100 ms step; this first timer starts as soon as
        // the screen is created.
        countDownTimer = new CountDownTimer(tiempo, 100) {

            public void onTick(long millisUntilFinished) {

                // A tick that finds either flag set stops the timer, so a pause takes effect on
                // the next tick, not at the moment of the click.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 ms gives 50
                    // and 599 ms gives 0, so the bar runs from 100 down to 0.
                    int porcentaje = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(porcentaje);
                    // Only live ticks update this, so after a pause it keeps the last value shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels this timer, ending its ticks; resuming always makes a new timer.
                    this.cancel();
                }

            }

            // Reached when the countdown runs out, and moves on to the exercise.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_go_ = ejercicioName;
                    ttsManager.initQueue(sn_go_);
                }
                // Empties the bar, since the last tick can leave it just above zero.
                progressBar.setProgress(0);

                Intent intent2 = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones beneath it in the
                // task, so the exercise screen opens with no rest screens left behind it.
                finishAffinity();

            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so no reference has to be kept.
                DialogCerrarRutina openDialog = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Shares the store link as plain text through the system chooser, after pausing
                // the countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, linkShare);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the continue phrase before the countdown restarts, whether a click or
                // onStart triggered it.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                // Captured before the flags change, so the new timer starts from the last value a
                // live tick saved.
                long millisUntilFinished = timeRemaining;
                gifImageView.startAnimation();
                // Both flags must be cleared first, or the new timer would cancel itself on its
                // first tick.
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still present, so only one timer ticks and updates the shared
                // views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The same tick and finish logic as the first timer, but sized to the remaining
                // time; progress still divides by the full duration, so 30000 ms left still shows
                // 50.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int porcentaje = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(porcentaje);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn_go = ejercicioName;
                            ttsManager.initQueue(sn_go);
                        }

                        progressBar.setProgress(0);

                        Intent intent2 = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the flag; the timer then cancels itself on its next tick
                // and timeRemaining holds the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }

        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick instead of
                // reaching onFinish later.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_back_ = ejercicio0Name;
                    ttsManager.initQueue(sn_back_);
                }

                // Goes back to the previous exercise screen, MainActivity23.
                Intent intent2 = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }

        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to the exercise.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_next_ = ejercicioName;
                    ttsManager.initQueue(sn_next_);
                }

                Intent intent2 = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }

        });

    }

    /**
     * Runs after onCreate as well as on each return; on first start resumeOnStart is false, so
     * only the GIF restarts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which also speaks the continue phrase if speech is on,
            // and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped here and marked for resuming; one
        // already paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for a tick, so no onFinish can start the next
            // exercise while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action with the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina openDialog = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {
        // Builds a banner request that marks the device held in DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Register AdListener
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
     * Forwards the activity lifecycle to the AdView; the check covers the case where the banner
     * view was not found.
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

    /**
     * Builds and shows the exit dialog in its constructor, and reads and writes the enclosing
     * activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue button on the
                    // screen is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen cancelled so onStop does not record a resume.
                    isCanceled = true;
                    finish();
                    // Returns to the class screen, ClaseB_14Activity, through the application
                    // context.
                    startActivity(new Intent(getApplicationContext(), ClaseB_14Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as closing: it dismisses the dialog and does not restart the timer.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
